/*
 * Starts the bridge on frames that the reader thread replays and checks what it passes on. This
 * covers TouchListener detect and release calls, the raw-frame lookups, mouse emulation switched
 * off for one user, frames queued for emulation, and the reader stopping. Each frame line gives
 * the delay, user, touch value, position, box and point count.
 */
package com.dorsanex.diamondtouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Frames read by the reader from the stand-in device. */
public class ReaderTest {

	DiamondTouch Dt;
	StringBuffer Log = new StringBuffer();

	@After
	public void stop() {
		// The reader is stopped and the listener cleared, so the next test's bridge writes nothing
		// to this test's log.
		Dt.stop();
		Dt.registerTouchListener(null);
	}

	void listen() {
		Dt.registerTouchListener(new TouchListener() {
			public void touchDetected(int User, DtlibInputTframe Frame) { Log.append("d"+User+" "); }
			public void touchReleased(int User, DtlibInputTframe Frame) { Log.append("r"+User+" "); }
		});
	}

	@Test
	public void frameListener() throws Exception {
		// Two touched frames of user 0, two untouched ones, then one of user 1: every touched
		// frame calls touchDetected, and only the first untouched one calls touchReleased, giving
		// "d0 d0 r0 d1".
		Dt = Touches.start(0, Touches.line(300, 0, 3, 100, 100, 5, 1), Touches.line(10, 0, 3, 100, 100, 5, 1),
				Touches.line(10, 0, 0, 0, 0, 0, 0), Touches.line(10, 0, 0, 0, 0, 0, 0), Touches.line(10, 1, 3, 100, 100, 5, 1));
		listen();
		Touches.waitFor(() -> Log.indexOf("d1") >= 0);
		assertEquals("d0 d0 r0 d1 ", Log.toString());
		assertFalse(DiamondTouch.mIsTouching[0]);
		assertTrue(DiamondTouch.mIsTouching[1]);
	}

	@Test
	public void rawFrameLookups() throws Exception {
		String[] Lines = new String[12];
		for (int i=0; i<Lines.length; i++) {
			// Twelve touched frames with X from 100 to 111; the first is delayed 300 ms, the rest
			// 10 ms.
			Lines[i] = Touches.line(i == 0 ? 300 : 10, 0, 3, 100+i, 100, 5, 1);
		}
		Dt = Touches.start(0, Lines);
		Dt.useDTCalibration(true);
		Touches Rec = new Touches();
		Dt.addMouseListener(Rec);
		Dt.addMouseMotionListener(Rec);
		// One press and eleven drags make twelve events.
		Touches.waitFor(() -> Rec.Events.size() == 12);
		// The last frame had X 111, and event 5 was fired from the frame with X 105.
		assertEquals(111, Dt.getLastAntenaRawValues(0).getX());
		assertEquals(105, Dt.getCorrespondingAntenaRawValues(Rec.Events.get(5)).getX());
		// the press was fired on the first frame, ten frames back: the ring has dropped it
		assertNull(Dt.getCorrespondingAntenaRawValues(Rec.Events.get(0)));
	}

	@Test
	public void readerControl() throws Exception {
		// 3000 idle frames keep the reader alive after user 3's touch and lift.
		Dt = Touches.start(3000, Touches.line(300, 3, 3, 100, 100, 5, 1), Touches.line(10, 3, 0, 0, 0, 0, 0));
		Dt.useDTCalibration(true);
		DiamondTouch.setAutoMouseEmulation(3, false);
		Touches Rec = new Touches();
		Dt.addMouseListener(Rec);
		listen();
		Touches.waitFor(() -> Log.indexOf("r3") >= 0);
		// With auto emulation off for user 3, its frames reach the TouchListener but give no mouse
		// events.
		assertEquals(0, Rec.Events.size());
		// Queued frames are emulated whatever the flag: a touch at 200,100, then an untouched
		// frame, give press, release and click.
		Touches.queue(3, 200, 100, 5, 1);
		Touches.queue(3, 0, 0, -1, 0);
		Touches.waitFor(() -> Rec.Events.size() == 3);
		assertEquals("pressed 200,100 c1 u3 p1; released 200,100 c1 u3 p0; clicked 200,100 c1 u3 p0; ", Rec.log());
		Dt.stop();
		// After stop the bridge's thread group has no live threads left.
		Touches.waitFor(() -> Dt.getThreadGroup().activeCount() == 0);
	}
}
