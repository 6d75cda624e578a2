// Stand-in for the app's native net library (libnet): the natives that Net calls, as a Robolectric
// shadow. It links to the car's camera over TCP and keeps the newest frame for ShadowFFmpeg.
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import www.glinkwin.com.carrmoniter.Net;

@Implements(Net.class)
public class ShadowNet {
	/** The camera's address, host:port; the camera stand-in listens there on loopback. */
	public static final String ADDRESS = "carcam.address";
	public static final String DEFAULT_ADDRESS = "127.0.0.1:6780";

	/** A received frame: a header of width and height, then raw RGB565 pixels. */
	static final class Frame {
		final int seq, link, width, height;
		final byte[] pixels;

		Frame(int seq, int link, int width, int height, byte[] pixels) {
			this.seq = seq;
			this.link = link;
			this.width = width;
			this.height = height;
			this.pixels = pixels;
		}
	}

	static volatile int width, height;
	static volatile Frame newest;
	private static volatile int state;
	private static volatile SocketChannel channel;
	private static volatile long lastFrameAt;
	private static int links, frames;
	private static ByteBuffer in = ByteBuffer.allocate(1 << 16);

	@Implementation
	protected int CameraWH(int w, int h) {
		width = w;
		height = h;
		return 0;
	}

	@Implementation
	protected void SetNetSts(int sts) {
		state = sts;
	}

	@Implementation
	protected int GetNetSts(int id) {
		if (channel == null) return 0;
		return System.currentTimeMillis() - lastFrameAt < 1000 ? 3 : 1;
	}

	@Implementation
	protected void CameraMain(int id) {
		if (state != 1) return;
		try {
			if (channel == null) connect();
			receive();
		} catch (IOException e) {
			close();
		}
	}

	private static void connect() throws IOException {
		String[] address = System.getProperty(ADDRESS, DEFAULT_ADDRESS).split(":");
		SocketChannel c = SocketChannel.open();
		try {
			c.socket().connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 500);
			c.configureBlocking(false);
		} catch (IOException e) {
			c.close();
			throw e;
		}
		in.clear();
		lastFrameAt = 0;
		links++;
		channel = c;
	}

	/** Takes in all that has come, keeping the newest whole frame. */
	private static void receive() throws IOException {
		int n;
		do {
			n = channel.read(in);
			if (n < 0) throw new IOException("camera closed the link");
			in.flip();
			while (in.remaining() >= 8 && in.remaining() >= frameSize()) {
				int w = in.getInt(), h = in.getInt();
				byte[] pixels = new byte[w * h * 2];
				in.get(pixels);
				newest = new Frame(++frames, links, w, h, pixels);
				lastFrameAt = System.currentTimeMillis();
			}
			if (in.remaining() >= 8 && frameSize() > in.capacity()) in = ByteBuffer.allocate(frameSize()).put(in);
			else in.compact();
		} while (n > 0);
	}

	private static int frameSize() {
		return 8 + in.getInt(in.position()) * in.getInt(in.position() + 4) * 2;
	}

	private static void close() {
		try {
			if (channel != null) channel.close();
		} catch (IOException ignored) {
		}
		channel = null;
	}
}
