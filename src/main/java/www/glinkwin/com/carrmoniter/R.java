package www.glinkwin.com.carrmoniter;

public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int carmoniter = 2130837504;
		public static final int ic_launcher = 2130837505;
	}

	public static final class id {
		public static final int imageButton1 = 2131099652;
		public static final int imageButtonWifi = 2131099648;
		public static final int listBar = 2131099653;
		public static final int mainScreenUI = 2131099649;
		public static final int scrollView1 = 2131099654;
		public static final int ssidList = 2131099655;
		public static final int view = 2131099650;
		public static final int viewVideo = 2131099651;
	}

	public static final class layout {
		public static final int main = 2130903040;
		public static final int playview = 2130903041;
		public static final int ssid_list = 2130903042;
	}

	public static final class raw {
		public static final int av_bg640 = 2130968576;
		public static final int bg640 = 2130968577;
		public static final int bg640no = 2130968578;
		public static final int btn = 2130968579;
		public static final int btns = 2130968580;
		public static final int xxbg640 = 2130968581;
		public static final int xxbg640no = 2130968582;
	}

	public static final class string {
		public static final int app_name = 2131034112;
	}
}
