package com.dorsanex.diamondtouch;

import static org.junit.Assert.fail;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * Test helper: frames files for the stand-in device, the bridge started on them, frames handed in
 * as the reader hands them, and a recorder of the mouse events that come out.
 */
class Touches implements MouseListener, MouseMotionListener {

	final List<TouchEvent> Events = new Vector<TouchEvent>();

	/**
	 * Makes the frame lines, then Idle empty frames 10 ms apart (keeping the reader alive), the
	 * replay of the stand-in device.
	 */
	static void frames(int Idle, String... Lines) throws IOException {
		StringBuilder Text = new StringBuilder();
		for (String Line : Lines) Text.append(Line).append('\n');
		// Idle line: 10 ms delay, user 7, touch 0, all else zero.
		for (int i=0; i<Idle; i++) Text.append("10 7 0 0 0 0 0 0 0 0\n");
		// Created in the working directory and deleted when the JVM exits.
		File Frames = File.createTempFile("frames", ".txt", new File("."));
		Frames.deleteOnExit();
		Files.writeString(Frames.toPath(), Text);
		// Set before init, so the bridge started next replays this file.
		System.setProperty("dtlib.frames", Frames.getPath());
	}

	/** Starts the bridge on the frames. */
	static DiamondTouch start(int Idle, String... Lines) throws Exception {
		frames(Idle, Lines);
		DiamondTouch DiamondTouch1 = DiamondTouch.getInstance();
		DiamondTouch1.init();
		return DiamondTouch1;
	}

	/** Starts SimpleDraw on the frames, on the returned daemon thread, with Input as the typed answers. */
	static Thread startSimpleDraw(String Input, int Idle) throws IOException {
		// Input replaces System.in before main runs, so SimpleDraw's prompts read these answers.
		System.setIn(new ByteArrayInputStream(Input.getBytes()));
		frames(Idle);
		Thread Main = new Thread(() -> SimpleDraw.main(new String[0]));
		// It is a daemon, so a SimpleDraw that never returns does not keep the test JVM alive.
		Main.setDaemon(true);
		Main.start();
		return Main;
	}

	/** A frame line: the touch box is Half around (X,Y). */
	static String line(int Delay, int User, int Touch, int X, int Y, int Half, int Points) {
		// Fields: delay, user, touch value, X, Y, the box corners, and the point count. Example:
		// line(10,0,3,100,100,5,1) gives "10 0 3 100 100 95 95 105 105 1".
		return Delay+" "+User+" "+Touch+" "+X+" "+Y+" "+(X-Half)+" "+(Y-Half)+" "+(X+Half)+" "+(Y+Half)+" "+Points;
	}

	static DtlibInputTframe frame(int User, int X, int Y, int Half, int Points) {
		// Touch value 3 marks the frame as touched.
		return new DtlibInputTframe(User, 3, X, Y, X-Half, Y-Half, X+Half, Y+Half, Points);
	}

	/** A touched frame handed to the bridge as the reader hands it. */
	static void touch(DiamondTouch DiamondTouch1, int User, int X, int Y, int Half, int Points) {
		// Like the reader, it starts the touch only on the first touched frame.
		if (!DiamondTouch1.isUsed(User)) DiamondTouch1.setUsed(User, true);
		DiamondTouch1.touch(User, X, Y, X-Half, Y-Half, X+Half, Y+Half, Points, frame(User, X, Y, Half, Points));
	}

	/** Hands a frame to the reader, touched or (with Half < 0) not. */
	static void queue(int User, int X, int Y, int Half, int Points) {
		// Touch value 0 with all zeros is an untouched frame, which releases the user.
		DiamondTouch.queueMouseEvent(User, Half < 0 ? new DtlibInputTframe(User, 0, 0, 0, 0, 0, 0, 0, 0) : frame(User, X, Y, Half, Points));
	}

	static void tap(DiamondTouch DiamondTouch1, int User, int X, int Y) {
		touch(DiamondTouch1, User, X, Y, 5, 1);
		// Ending the touch is what makes press and release a tap. Taps less than 250 ms apart
		// count as re-touches.
		DiamondTouch1.setUsed(User, false);
	}

	static void waitFor(BooleanSupplier Condition) throws InterruptedException {
		long End = System.currentTimeMillis()+20000;
		while (!Condition.getAsBoolean()) {
			// It polls every 20 ms and fails after 20 s.
			if (System.currentTimeMillis() > End) fail("timed out");
			Thread.sleep(20);
		}
	}

	/** Sends System.out or System.err (Err) to the returned buffer as well. */
	static ByteArrayOutputStream capture(boolean Err) {
		ByteArrayOutputStream Buffer = new ByteArrayOutputStream();
		PrintStream Old = Err ? System.err : System.out;
		PrintStream Both = new PrintStream(new OutputStream() {
			public void write(int B) { Buffer.write(B); Old.write(B); }
		}, true);
		if (Err) System.setErr(Both); else System.setOut(Both);
		return Buffer;
	}

	/** The recorded events, as "pressed 10,20 c1 u0 p1; ..." */
	String log() {
		StringBuilder Log = new StringBuilder();
		for (TouchEvent E : Events) {
			// The array is indexed from MOUSE_CLICKED (500). PRESSED is 501, RELEASED 502 and
			// DRAGGED 506, and the empty strings fill the ids in between.
			Log.append(new String[] {"clicked", "pressed", "released", "", "", "", "dragged"}[E.getID()-MouseEvent.MOUSE_CLICKED])
				.append(' ').append(E.getX()).append(',').append(E.getY()).append(" c").append(E.getClickCount())
				.append(" u").append(E.getUserId()).append(" p").append(E.getTouchPointCount()).append("; ");
		}
		return Log.toString();
	}

	/**
	 * Only TouchEvents are expected; any other MouseEvent fails the cast.
	 */
	public void mousePressed(MouseEvent E) { Events.add((TouchEvent) E); }
	public void mouseReleased(MouseEvent E) { Events.add((TouchEvent) E); }
	public void mouseClicked(MouseEvent E) { Events.add((TouchEvent) E); }
	public void mouseDragged(MouseEvent E) { Events.add((TouchEvent) E); }
	public void mouseMoved(MouseEvent E) { }
	public void mouseEntered(MouseEvent E) { }
	public void mouseExited(MouseEvent E) { }
}
