/*
 * Feeds touches straight into the bridge's touch and setUsed calls, as the reader's mouse
 * emulation does, and checks the mouse events a recorder collects. It covers press, drag, release
 * and click, click counts, user ids and touch point counts. The device's own calibration is used,
 * so the coordinates come out as they went in. Further tests cover the two-finger corner choice,
 * the per-user queries and the debug printer.
 */
package com.dorsanex.diamondtouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Touches handed to the bridge as the reader hands them, once calibrated with the device's own calibration. */
public class DiamondTouchTest {

	DiamondTouch Dt;
	Touches Rec = new Touches();

	@Before
	public void start() throws Exception {
		Dt = Touches.start(0);
		// With the device's calibration the bridge is CALIBRATED at once, as the first test
		// checks, so no calibration taps are needed.
		Dt.useDTCalibration(true);
		Dt.addMouseListener(Rec);
		Dt.addMouseMotionListener(Rec);
	}

	@After
	public void stop() {
		// The recorder is removed so it gets nothing from later tests, which use the bridge that
		// DiamondTouch.getInstance() returns.
		Dt.removeMouseListener(Rec);
		Dt.removeMouseMotionListener(Rec);
	}

	@Test
	public void skipsTouchCalibration() {
		assertEquals(DiamondTouch.CALIBRATED, Dt.getState());
		Touches.touch(Dt, 0, 300, 200, 5, 1);
		Touches.touch(Dt, 0, 305, 200, 5, 1);
		// setUsed(..., false) is the lift: it fires the release and, after a 5 px move, also the
		// click.
		Dt.setUsed(0, false);
		assertEquals("pressed 300,200 c1 u0 p1; dragged 305,200 c1 u0 p1; released 305,200 c1 u0 p0; "
				+"clicked 305,200 c1 u0 p0; ", Rec.log());
	}

	@Test
	public void touchesBecomeMouseEvents() throws Exception {
		Touches.touch(Dt, 2, 300, 200, 8, 1);
		Touches.touch(Dt, 2, 304, 203, 8, 1);
		Dt.setUsed(2, false);
		// A tap right after the lift, at the same point, counts as the second click (c2).
		Touches.tap(Dt, 2, 304, 203);
		assertEquals("pressed 300,200 c1 u2 p1; dragged 304,203 c1 u2 p1; released 304,203 c1 u2 p0; "
				+"clicked 304,203 c1 u2 p0; pressed 304,203 c2 u2 p1; released 304,203 c2 u2 p0; "
				+"clicked 304,203 c2 u2 p0; ", Rec.log());
		for (TouchEvent E : Rec.Events) {
			assertTrue(E.getBoundingBox().contains(E.getPoint()));
		}
		Dt.removeMouseListener(Rec);
		Dt.removeMouseMotionListener(Rec);
		Thread.sleep(250);
		Touches.tap(Dt, 2, 304, 203);
		// With the listeners gone the tap adds nothing, so the seven events above stay.
		assertEquals(7, Rec.Events.size());
	}

	@Test
	public void tapsClickAndCount() throws Exception {
		Touches.tap(Dt, 1, 100, 100);
		Touches.tap(Dt, 1, 102, 100);
		Touches.tap(Dt, 1, 102, 100);
		// Taps close in time and within 2 px count up to c3; after the 250 ms pause the fourth
		// press is back at c1.
		Thread.sleep(250);
		Touches.tap(Dt, 1, 100, 100);
		Thread.sleep(250);
		// moved too far, then held too long: no click
		Touches.touch(Dt, 1, 100, 100, 5, 1);
		// A 20 px move gives a drag and a release but no click.
		Touches.touch(Dt, 1, 120, 100, 5, 1);
		Dt.setUsed(1, false);
		Thread.sleep(250);
		Touches.touch(Dt, 1, 100, 100, 5, 1);
		// Holding for 250 ms before the lift also gives no click.
		Thread.sleep(250);
		Dt.setUsed(1, false);
		assertEquals("pressed 100,100 c1 u1 p1; released 100,100 c1 u1 p0; clicked 100,100 c1 u1 p0; "
				+"pressed 102,100 c2 u1 p1; released 102,100 c2 u1 p0; clicked 102,100 c2 u1 p0; "
				+"pressed 102,100 c3 u1 p1; released 102,100 c3 u1 p0; clicked 102,100 c3 u1 p0; "
				+"pressed 100,100 c1 u1 p1; released 100,100 c1 u1 p0; clicked 100,100 c1 u1 p0; "
				+"pressed 100,100 c1 u1 p1; dragged 120,100 c1 u1 p1; released 120,100 c1 u1 p0; "
				+"pressed 100,100 c1 u1 p1; released 100,100 c1 u1 p0; ", Rec.log());
	}

	@Test
	public void twoFingersPickTheCorners() {
		Touches.touch(Dt, 1, 160, 100, 3, 1);
		// the second finger down at the lower left: the box spans both
		Dt.touch(1, 130, 120, 100, 100, 160, 140, 2, Touches.frame(1, 130, 120, 30, 2));
		// Once the two-finger frame repeats, the touch is released at the first finger (160,100)
		// and pressed at the opposite corner of the box, (100,140).
		Dt.touch(1, 130, 120, 100, 100, 160, 140, 2, Touches.frame(1, 130, 120, 30, 2));
		Dt.touch(1, 130, 125, 95, 100, 160, 150, 2, Touches.frame(1, 130, 125, 30, 2));
		// Back to one finger: the release is reported at (160,100) and a new press is made at the
		// finger.
		Touches.touch(Dt, 1, 95, 150, 3, 1);
		Dt.setUsed(1, false);
		assertEquals("pressed 160,100 c1 u1 p1; dragged 130,120 c1 u1 p2; released 160,100 c1 u1 p2; "
				+"pressed 100,140 c1 u1 p2; dragged 95,150 c1 u1 p2; released 160,100 c1 u1 p1; "
				+"pressed 95,150 c1 u1 p1; released 95,150 c1 u1 p0; clicked 95,150 c1 u1 p0; ", Rec.log());
		// The corner press and its drag, events 3 and 4, keep the first finger as their reference
		// point.
		assertEquals(new Point(160, 100), Rec.Events.get(3).getReferencePoint());
		assertEquals(new Point(160, 100), Rec.Events.get(4).getReferencePoint());
	}

	@Test
	public void perUserQueries() throws Exception {
		// A one-element array lets the anonymous listener store a value that the test reads.
		int[] Seen = new int[1];
		Dt.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent E) { Seen[0] = DiamondTouch.getCurrentUser(); }
		});
		Touches.touch(Dt, 0, 10, 10, 5, 1);
		// getCurrentUser gives 3 inside the press listener of user 3's touch, and 8
		// (getMaxUsers()) on a common-pool thread.
		Thread Toucher = new Thread(() -> Touches.touch(Dt, 3, 50, 60, 10, 1));
		Toucher.start();
		Toucher.join();
		assertEquals(3, Seen[0]);
		assertEquals(8, (int) CompletableFuture.supplyAsync(DiamondTouch::getCurrentUser).get());
		assertNull(DiamondTouch.getBoundingBox(0));
		// User 3's box is (X-Half, Y-Half) with width and height 2*Half: (40,50,20,20). The state
		// is DRAG while users 0 and 3 touch, and CALIBRATED once both are lifted.
		assertEquals(new Rectangle(40, 50, 20, 20), DiamondTouch.getBoundingBox(3));
		assertArrayEquals(new int[] {50, 60}, Dt.getLastPosition(3));
		assertTrue(Dt.isUsed(3));
		assertEquals(DiamondTouch.DRAG, Dt.getState());
		Dt.setUsed(0, false);
		Dt.setUsed(3, false);
		assertFalse(Dt.isUsed(3));
		assertEquals(DiamondTouch.CALIBRATED, Dt.getState());
		// Colour lookups for 9 and -1, outside users 0 to 7, give green.
		assertEquals(Color.RED, DiamondTouch.getColor(1));
		assertEquals(Color.green, DiamondTouch.getColor(9));
		assertEquals(Color.green, DiamondTouch.getColor(-1));
		assertEquals(20, DiamondTouch.getFingerSize());
		assertEquals(8, DiamondTouch.getMaxUsers());
	}

	@Test
	public void debugOutput() {
		ByteArrayOutputStream Err = Touches.capture(true);
		// At debug level 1 a level 2 message is hidden while levels 0 and 1 are printed. The
		// leading newline comes before the "DEBUG MESSAGE:" prefix, and the output names the
		// calling method and class. It also holds an "ERROR = java.lang.Exception" line.
		DiamondTouch.setDebugLevel(1);
		DiamondTouch.debug(2, "hidden");
		DiamondTouch.debug(0, "\nshown");
		DiamondTouch.debug(1, "named");
		DiamondTouch.debug(0, "");
		String Text = Err.toString();
		assertFalse(Text.contains("hidden"));
		assertTrue(Text.contains("\nDEBUG MESSAGE: shown"));
		assertTrue(Text.matches("(?s).* debugOutput -* com.dorsanex.diamondtouch.DiamondTouchTest\n.*"));
		assertTrue(Text.contains("ERROR = java.lang.Exception"));
	}
}
