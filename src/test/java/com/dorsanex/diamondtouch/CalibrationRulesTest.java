/*
 * Drives a nine-target touch calibration with taps fed by hand on user 0 and checks its step
 * rules. A quick re-touch steps back one target, but never before the first. Taps 250 ms apart
 * move on. Nine targets all touched on one spot make it print "recalibrate" on System.err and
 * return to the first target. A last round at device points twice the screen ones must end
 * CALIBRATED with that scaling.
 */
package com.dorsanex.diamondtouch;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class CalibrationRulesTest {

	@Test
	public void stepsBackAndRestartsWhenSingular() throws Exception {
		DiamondTouch Dt = Touches.start(0);
		ByteArrayOutputStream Err = Touches.capture(true);
		// calibrate keeps running while this thread taps, and the thread is joined at the end; as
		// a daemon it cannot keep the JVM alive if calibration never ends.
		Thread Calibration = new Thread(() -> Dt.calibrate(1024, 768));
		Calibration.setDaemon(true);
		Calibration.start();
		Touches.waitFor(() -> Dt.getState() == DiamondTouch.CALIBRATION_UL);
		Touches.tap(Dt, 0, 1000, 700);
		assertEquals(DiamondTouch.CALIBRATION_UC, Dt.getState());
		// quick re-touches step back, never past the first target
		Touches.tap(Dt, 0, 1000, 700);
		assertEquals(DiamondTouch.CALIBRATION_UL, Dt.getState());
		Touches.tap(Dt, 0, 1000, 700);
		assertEquals(DiamondTouch.CALIBRATION_UL, Dt.getState());
		Thread.sleep(250);
		Touches.tap(Dt, 0, 1000, 700);
		Thread.sleep(250);
		Touches.tap(Dt, 0, 1000, 700);
		assertEquals(DiamondTouch.CALIBRATION_UR, Dt.getState());
		Touches.tap(Dt, 0, 1000, 700);
		assertEquals(DiamondTouch.CALIBRATION_UC, Dt.getState());
		// every target touched on one spot: singular, calibration starts again
		for (int i=DiamondTouch.CALIBRATION_UC; i<=DiamondTouch.CALIBRATION_CC; i++) {
			Thread.sleep(250);
			Touches.tap(Dt, 0, 1000, 700);
		}
		Touches.waitFor(() -> Err.toString().contains("recalibrate") && Dt.getState() == DiamondTouch.CALIBRATION_UL);
		// a quick re-touch on a later target records nothing over the targets before it
		int[][] Targets = {{10, 10}, {512, 10}, {1014, 10}, {1014, 10}, {1014, 10}, {1014, 384}, {1014, 758}, {512, 758}, {10, 758}, {10, 384}, {512, 384}};
		for (int i=0; i<Targets.length; i++) {
			// Index 3 comes with no pause after index 2, so it steps back to the upper right
			// target instead of recording; index 4 records that target again, which is why there
			// are eleven taps for nine targets.
			Thread.sleep(i == 3 ? 0 : 250);
			Touches.tap(Dt, 0, 2*Targets[i][0], 2*Targets[i][1]);
		}
		Calibration.join(20000);
		assertEquals(DiamondTouch.CALIBRATED, Dt.getState());
		// The last round touched each target at twice its screen coordinates, so device (1024,20)
		// maps back to screen (512,10).
		assertEquals(new Point(512, 10), DiamondTouch.transform(new Point(1024, 20)));
	}
}
