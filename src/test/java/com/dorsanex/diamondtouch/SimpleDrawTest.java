/*
 * Starts SimpleDraw once for the class, on two screens of which the second is 1280*1024, with the
 * typed answers "word" then an empty line. It then drives the program through frames queued for
 * the reader. The checks cover strokes in different colours, the box and ellipse of wide and
 * two-finger contacts, curve history and sizes, internal frames moved by touch and taken over by a
 * second user, and events redispatched to a button or the desktop. The tests share one window and
 * desktop.
 */
package com.dorsanex.diamondtouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.junit.BeforeClass;
import org.junit.Test;

/** SimpleDraw started on two screens (README's test command), touches handed to its reader. */
public class SimpleDrawTest {

	static ByteArrayOutputStream Out;
	static DiamondTouch Dt;
	static Component Shown;
	static SuperDesktopPane Desktop;

	@BeforeClass
	public static void start() throws Exception {
		Out = Touches.capture(false);
		Thread Main = Touches.startSimpleDraw("word\n\n", 6000);
		// Waits until the window shows and calibration has begun, then switches to the device's
		// calibration so no taps are needed, and joins main.
		Touches.waitFor(() -> SimpleDraw.window != null && SimpleDraw.window.isShowing() && DiamondTouch.getInstance().getState() == DiamondTouch.CALIBRATION_UL);
		Dt = DiamondTouch.getInstance();
		Shown = SimpleDraw.window.getContentPane().getComponent(0);
		Dt.useDTCalibration(true);
		Main.join(20000);
		Desktop = (SuperDesktopPane) SimpleDraw.window.getContentPane().getComponent(0);
	}

	/** Waits holding the desktop's lock, which every touch on it holds while it is handled. */
	static void waitFor(BooleanSupplier Condition) throws Exception {
		// The condition is checked under the desktop's lock, so it never sees a touch half
		// handled.
		Touches.waitFor(() -> { synchronized (Desktop) { return Condition.getAsBoolean(); } });
	}

	/** A stroke of five touches from (X,Y), Half around each, then the lift. */
	static void stroke(int User, int X, int Y, int Half) throws Exception {
		// Five touches, each 10 px right and 3 px down of the last, then an untouched frame. The
		// wait needs five points starting at (X,Y) and the user's owned component cleared by the
		// lift.
		for (int i=0; i<5; i++) Touches.queue(User, X+10*i, Y+3*i, Half, 1);
		Touches.queue(User, 0, 0, -1, 0);
		waitFor(() -> Desktop.PointList[User] != null && Desktop.PointList[User].size() == 5
				&& Desktop.PointList[User].get(0).equals(new Point(X, Y)) && Desktop.OwnedComponents[User] == null);
	}

	static boolean near(Color Expected, int RGB) {
		Color C = new Color(RGB);
		// Colours count as near when the summed red, green and blue differences stay under 100.
		return Math.abs(C.getRed()-Expected.getRed()) + Math.abs(C.getGreen()-Expected.getGreen()) + Math.abs(C.getBlue()-Expected.getBlue()) < 100;
	}

	@Test
	public void startsOnTheChosenScreen() {
		String Text = Out.toString();
		// Each screen is printed with its resolution; "word" was refused and the empty line took
		// the default, the bigger screen 2.
		assertTrue(Text.contains(" -2- X11GraphicsDevice[screen=1] with resolution 1280.0*1024.0"));
		assertTrue(Text.contains("Input not recognized. Retry please. \nBy default the bigger is : 2"));
		assertTrue(Text.contains("Chosen DiamondTouch"));
		// Screen 2 of the list is index 1 of getScreenDevices().
		assertSame(GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[1], SimpleDraw.window.getGraphicsConfiguration().getDevice());
		assertEquals(new Dimension(1280, 1024), SimpleDraw.window.getSize());
		// The content pane's first component is the bridge itself, sized to the screen.
		assertSame(Dt, Shown);
		assertEquals(new Dimension(1280, 1024), Dt.getSize());
	}

	@Test
	public void drawsWithTouches() throws Exception {
		stroke(1, 800, 100, 10);
		stroke(1, 800, 200, 10);
		stroke(0, 800, 300, 10);
		BufferedImage Image = new BufferedImage(Desktop.getWidth(), Desktop.getHeight(), BufferedImage.TYPE_INT_RGB);
		Desktop.paint(Image.getGraphics());
		// Pixels at each stroke's third point (X+20, Y+6): user 1's earlier stroke is black, its
		// later one red, user 0's blue.
		assertTrue(near(Color.black, Image.getRGB(820, 106)));
		assertTrue(near(Color.red, Image.getRGB(820, 206)));
		assertTrue(near(Color.blue, Image.getRGB(820, 306)));
		// a wide contact shows its box; two fingers an ellipse; the lift clears both
		Touches.queue(4, 1000, 500, 40, 1);
		Touches.queue(4, 1000, 500, 40, 1);
		waitFor(() -> Desktop.BoundingRectangles[4] != null);
		// Half 40 around (1000,500) gives the box (960,460,80,80).
		assertEquals(new Rectangle(960, 460, 80, 80), Desktop.BoundingRectangles[4]);
		// A two-point frame brings the finger ellipse; the lift then clears both it and the box.
		Touches.queue(4, 1010, 510, 10, 2);
		waitFor(() -> Desktop.FingerCircles[4] != null);
		Touches.queue(4, 0, 0, -1, 0);
		waitFor(() -> Desktop.OwnedComponents[4] == null);
		assertNull(Desktop.BoundingRectangles[4]);
		assertNull(Desktop.FingerCircles[4]);
	}

	@Test
	public void curveHistoryAndSizes() throws Exception {
		stroke(6, 800, 600, 15);
		stroke(6, 800, 700, 20);
		// 10% of the box diagonal; the first size of a user's first curve is squared
		double First = 0.1*Math.sqrt(2*30*30), Second = 0.1*Math.sqrt(2*40*40);
		// Worked: a 30 by 30 box has diagonal about 42.43, so First is about 4.243 and its square
		// 18.0, while Second is about 5.657. After the second stroke the first sits last in the
		// old lists, and CurveSizes[6] holds the second.
		assertEquals(First*First, (Double) ((java.util.Vector) Desktop.OldCurveSizeList.lastElement()).get(0), 1e-9);
		assertEquals(First, (Double) ((java.util.Vector) Desktop.OldCurveSizeList.lastElement()).get(4), 1e-9);
		assertEquals(Second, (Double) Desktop.CurveSizes[6].get(0), 1e-9);
		assertEquals(new Point(800, 600), ((java.util.Vector) Desktop.OldStokeList.lastElement()).get(0));
	}

	@Test
	public void handlesWindowsByTouch() throws Exception {
		// Picks the internal frame titled "sam" from the first two.
		JInternalFrame Sam = Desktop.getAllFrames()[0].getTitle().equals("sam") ? Desktop.getAllFrames()[0] : Desktop.getAllFrames()[1];
		Border Old = Sam.getBorder();
		// Grow is how far each side moves when the 10 px line border goes on; for example, an old
		// left inset of 4 gives 6 on each side.
		int Grow = 10-Old.getBorderInsets(null).left;
		Rectangle Before = Sam.getBounds();
		// (60,12) inside the frame lies on its title bar.
		Point Title = SwingUtilities.convertPoint(Sam, 60, 12, Desktop);
		Touches.queue(2, Title.x, Title.y, 3, 1);
		waitFor(() -> Sam.getBorder() instanceof LineBorder);
		assertEquals(DiamondTouch.getColor(2), ((LineBorder) Sam.getBorder()).getLineColor());
		assertEquals(10, ((LineBorder) Sam.getBorder()).getThickness());
		assertEquals(new Rectangle(Before.x-Grow, Before.y-Grow, Before.width+2*Grow, Before.height+2*Grow), Sam.getBounds());
		// Five moves end 100 px right and 50 px down of the first touch, and the lift gives back
		// the old border.
		for (int i=1; i<=5; i++) Touches.queue(2, Title.x+20*i, Title.y+10*i, 3, 1);
		Touches.queue(2, 0, 0, -1, 0);
		waitFor(() -> Sam.getBorder() == Old);
		// Swing lays the frame out again on its own thread meanwhile, which may shift it by the growth
		assertEquals(Before.getSize(), Sam.getSize());
		// Grow is the tolerance for the shift Swing may add.
		assertEquals(Before.x+100, Sam.getX(), Grow);
		assertEquals(Before.y+50, Sam.getY(), Grow);
		// a second user takes it over; after both releases it has its own border and size again
		Title = SwingUtilities.convertPoint(Sam, 60, 12, Desktop);
		Touches.queue(2, Title.x, Title.y, 3, 1);
		// User 3 touches the same title while user 2 still holds it, and becomes its owner.
		Touches.queue(3, Title.x, Title.y, 3, 1);
		waitFor(() -> Desktop.OwnedComponents[3] == Sam);
		Touches.queue(2, 0, 0, -1, 0);
		Touches.queue(3, 0, 0, -1, 0);
		waitFor(() -> Desktop.OwnedComponents[3] == null);
		assertSame(Old, Sam.getBorder());
		assertEquals(Before.getSize(), Sam.getSize());
		// the button inside gets the press and the release
		JButton Alex2 = (JButton) Sam.getContentPane().getComponent(0);
		int[] Actions = new int[1];
		Alex2.addActionListener(E -> Actions[0]++);
		// A press and release at the button's centre fire one action.
		Point Middle = SwingUtilities.convertPoint(Alex2, Alex2.getWidth()/2, Alex2.getHeight()/2, Desktop);
		Touches.queue(3, Middle.x, Middle.y, 3, 1);
		Touches.queue(3, 0, 0, -1, 0);
		waitFor(() -> Actions[0] == 1);
	}

	@Test
	public void routesTouches() throws Exception {
		// Component 1 of the content pane is the exit button.
		JButton Exit = (JButton) SimpleDraw.window.getContentPane().getComponent(1);
		Point OnExit = SwingUtilities.convertPoint(Exit, 20, 10, SimpleDraw.window.getContentPane());
		TouchEvent Press = new TouchEvent(Dt, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_MASK, OnExit.x, OnExit.y, 1, false, MouseEvent.BUTTON1);
		SimpleDraw.redispatchMouseEvent(Press);
		// Redispatching makes the button under the point the event's source and presses it.
		assertSame(Exit, Press.getSource());
		assertTrue(Exit.getModel().isPressed());
		// not released: that would end the program
		Exit.getModel().setArmed(false);
		Exit.getModel().setPressed(false);
		// A press with user 5 and a box at (1200,900) goes to the desktop, which becomes user 5's
		// owned component and starts its point list there.
		TouchEvent OnDesktop = new TouchEvent(Dt, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_MASK, 1200, 900, 1, false, MouseEvent.BUTTON1);
		OnDesktop.setUserId(5);
		OnDesktop.setBoundingBox(new Rectangle(1195, 895, 10, 10));
		SimpleDraw.redispatchMouseEvent(OnDesktop);
		assertSame(Desktop, OnDesktop.getSource());
		assertSame(Desktop, Desktop.OwnedComponents[5]);
		assertEquals(new Point(1200, 900), Desktop.PointList[5].get(0));
	}
}
