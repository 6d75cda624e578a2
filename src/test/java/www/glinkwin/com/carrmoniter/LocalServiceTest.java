/*
 * Checks the boot path into the app and LocalService's restart rule: a boot broadcast starts the
 * service, whose create opens UIActivity, and the service asks to be kept and restarts itself only
 * while Net.locktime is nonzero.
 */
package www.glinkwin.com.carrmoniter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bootStartsTheServiceWhichOpensTheAppOnce() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper is what runs the boot receiver; before it no service has been
		// started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(LocalService.class.getName(), service.getComponent().getClassName());

		Robolectric.buildService(LocalService.class, service).create();
		Intent ui = shadowOf(app).getNextStartedActivity();
		assertEquals(UIActivity.class.getName(), ui.getComponent().getClassName());
		// NEW_TASK is required to start an activity from a service context.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, ui.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		assertEquals(0x55aa, ui.getIntExtra("runMode", 0));

		// A second create, here without the boot intent, starts no activity.
		Robolectric.buildService(LocalService.class).create();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void serviceIsStickyAndRestartsOnlyWhileLocktimeCounts() {
		ServiceController<LocalService> near = Robolectric.buildService(LocalService.class).create();
		LocalService service = near.get();
		// Binding hands back the running service itself.
		assertSame(service, ((LocalService.LocalBinder) service.onBind(new Intent())).getService());

		Net.locktime = 120;
		// A null intent, as the system passes when it restarts a sticky service.
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
		near.destroy();
		// With locktime counting, destroying the service starts it again.
		assertEquals(LocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		ServiceController<LocalService> gone = Robolectric.buildService(LocalService.class).create();
		Net.locktime = 0;
		// With locktime at 0 the service is not sticky, and its destroy starts nothing.
		assertEquals(Service.START_NOT_STICKY, gone.get().onStartCommand(null, 0, 1));
		gone.destroy();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
