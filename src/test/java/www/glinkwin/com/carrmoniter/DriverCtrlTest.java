/*
 * Checks the command bytes DriverCtrl keeps: carSpeedCtl returns 1 and stores a changed speed,
 * returns 0 for a repeat, and carRL stores the turn in driverCmd[1].
 */
package www.glinkwin.com.carrmoniter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriverCtrlTest {
	@Test
	public void speedIsStoredOnlyWhenItChangesAndTurnIsStored() {
		// A null context suffices for these calls.
		DriverCtrl ctrl = DriverCtrl.getInstance(null);
		assertEquals(1, ctrl.carSpeedCtl((byte) 30));
		assertEquals(30, ctrl.driverCmd[0]);
		assertEquals(0, ctrl.carSpeedCtl((byte) 30));
		// -100 is answered with 1 yet leaves driverCmd[0] at 30, so the next 30 still counts as no
		// change.
		assertEquals(1, ctrl.carSpeedCtl((byte) -100));
		assertEquals(30, ctrl.driverCmd[0]);
		assertEquals(0, ctrl.carSpeedCtl((byte) 30));

		ctrl.carRL((byte) -5);
		assertEquals(-5, ctrl.driverCmd[1]);
	}
}
