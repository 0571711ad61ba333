/*
 * Writes LastCalibration.jdt by hand, starts SimpleDraw with typed answers, and presses Escape
 * during calibration so that the saved calibration is used. It then checks that a queued touch
 * lands on the desktop mapped through it. The answer "word" is refused and "1" chooses the screen.
 */
package com.dorsanex.diamondtouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class LoadCalibrationTest {

	@Test
	public void escapeReusesTheLastCalibration() throws Exception {
		// The last calibration: a table mirrored in X, screen (x,y) at device (2048-2x, 2y).
		ObjectOutputStream Last = new ObjectOutputStream(new FileOutputStream("LastCalibration.jdt"));
		for (int i=0; i<4; i++) {
			// Each transform maps the square (0,0)-(100,100) onto (0,0)-(200,200), a scale of 2.
			Last.writeObject(PerspectiveTransform.getQuadToQuad(0, 0, 100, 0, 100, 100, 0, 100, 0, 0, 200, 0, 200, 200, 0, 200));
		}
		Last.writeObject(Boolean.TRUE);
		Last.writeObject(Boolean.FALSE);
		for (int i=0; i<9; i++) Last.writeObject(new Point(1024, 768));
		Last.close();
		ByteArrayOutputStream Out = Touches.capture(false);
		Thread Main = Touches.startSimpleDraw("word\n1\n", 3000);
		DiamondTouch Dt = DiamondTouch.getInstance();
		Touches.waitFor(() -> SimpleDraw.window != null && SimpleDraw.window.isShowing() && Dt.getState() == DiamondTouch.CALIBRATION_UL);
		// a click gives the window the keyboard, as a user's would
		Robot Keys = new Robot();
		Keys.mouseMove(500, 500);
		Keys.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		Keys.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// Escape is pressed only after the window owns the focus, so the key event reaches it.
		Touches.waitFor(() -> SimpleDraw.window.isFocusOwner());
		Keys.keyPress(KeyEvent.VK_ESCAPE);
		Keys.keyRelease(KeyEvent.VK_ESCAPE);
		Main.join(20000);
		assertTrue(Out.toString().contains("Input not recognized. Retry please. \nYou have chosen 1"));
		assertEquals(1024, SimpleDraw.window.getWidth());
		SuperDesktopPane Desktop = (SuperDesktopPane) SimpleDraw.window.getContentPane().getComponent(0);
		// Worked: device (1648,300) reaches the desktop at ((2048-1648)/2, 300/2) = (200,150).
		Touches.queue(0, 2048-400, 300, 5, 1);
		// PointList is read under the desktop's lock, which touches on it hold while they are
		// handled.
		Touches.waitFor(() -> { synchronized (Desktop) { return Desktop.PointList[0] != null; } });
		assertEquals(new Point(200, 150), Desktop.PointList[0].get(0));
	}
}
