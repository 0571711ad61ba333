/*
 * Runs a full calibration from frames the reader replays rather than taps fed by hand, with a
 * device flipped in Y and a shifted centre. It checks the painted first target, that
 * LastCalibration.jdt is written, and that each of the nine device points maps back to its screen
 * target.
 */
package com.dorsanex.diamondtouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Test;

public class CalibrationTest {

	@Test
	public void calibratesFromTouches() throws Exception {
		// Deleting the file first lets the final delete prove that this calibration wrote it.
		new File("LastCalibration.jdt").delete();
		// A table upside down in Y, about twice the screen, its middle off by (40,30): screen (x,y) is
		// device (2x, 1536-2y) at the corners and edges.
		int[][] Targets = {{10, 10}, {512, 10}, {1014, 10}, {1014, 384}, {1014, 758}, {512, 758}, {10, 758}, {10, 384}, {512, 384}};
		Point[] Device = new Point[9];
		String[] Lines = new String[18];
		for (int i=0; i<9; i++) {
			// Worked: target (10,10) is device (20,1516); the centre (512,384) is (1024+40,
			// 768-30) = (1064,738).
			Device[i] = new Point(2*Targets[i][0]+(i == 8 ? 40 : 0), 1536-2*Targets[i][1]-(i == 8 ? 30 : 0));
			// Each touched line is followed 50 ms later by an untouched one, lifting the finger
			// before the next target.
			Lines[2*i] = Touches.line(i == 0 ? 500 : 300, 0, 3, Device[i].x, Device[i].y, 10, 1);
			Lines[2*i+1] = Touches.line(50, 0, 0, 0, 0, 0, 0);
		}
		DiamondTouch Dt = Touches.start(0, Lines);
		Thread Calibration = new Thread(() -> Dt.calibrate(1024, 768));
		Calibration.start();
		Touches.waitFor(() -> Dt.getState() == DiamondTouch.CALIBRATION_UL);
		Dt.setSize(1024, 768);
		BufferedImage Image = new BufferedImage(1024, 768, BufferedImage.TYPE_INT_RGB);
		Dt.paint(Image.getGraphics());
		// At the first target the corner pixel is painted red and the upper centre pixel white.
		assertEquals(Color.red.getRGB(), Image.getRGB(5, 5));
		assertEquals(Color.white.getRGB(), Image.getRGB(510, 5));
		Calibration.join(20000);
		assertEquals(DiamondTouch.CALIBRATED, Dt.getState());
		assertTrue(new File("LastCalibration.jdt").delete());
		for (int i=0; i<9; i++) {
			assertEquals(new Point(Targets[i][0], Targets[i][1]), DiamondTouch.transform(Device[i]));
		}
	}
}
