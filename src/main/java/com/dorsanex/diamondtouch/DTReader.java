package com.dorsanex.diamondtouch;

import java.util.Arrays;
import java.util.Vector;

/**
 * This thread reads the frames of the DiamondTouch device and hands them on to the bridge. Every
 * frame goes to the TouchListener path; while the mouse emulation of its user is on, it is also
 * turned into mouse events. One reader serves every user.
 */
public class DTReader extends Thread {

	private DtlibDevice DtlibDevice1 = null;
	private DiamondTouch DiamondTouch1 = null;
	private volatile boolean Running = true;

	/**
	 * Whether the frames of each user become mouse events (on by default)
	 */
	private boolean[] AutoMouseEmulation = new boolean[DiamondTouch.getMaxUsers()];

	/**
	 * Frames handed in to be turned into mouse events, whatever the auto flag
	 */
	private Vector<DtlibInputTframe> MouseEventQueue = new Vector<DtlibInputTframe>();

	public DTReader(int ReaderID_Arg, DtlibDevice DtlibDevice_Arg, DiamondTouch DiamondTouch_Arg) {
		super(DiamondTouch_Arg.getThreadGroup(), "DTReader-"+ReaderID_Arg);
		DtlibDevice1 = DtlibDevice_Arg;
		DiamondTouch1 = DiamondTouch_Arg;
		Arrays.fill(AutoMouseEmulation, true);
	}

	/**
	 * Queued frames are handled only between device reads, so a queued frame waits until the read
	 * in progress returns. A null frame from the device ends the thread.
	 */
	public void run() {
		while (Running) {
			while (!MouseEventQueue.isEmpty()) {
				emulateMouse(MouseEventQueue.remove(0));
			}
			DtlibInputTframe DtlibInputTframe1 = DtlibDevice1.readFrame();
			if (DtlibInputTframe1 == null) break;
			// A failing listener is printed and skipped, and the same frame still goes on to mouse
			// emulation below.
			try {
				DiamondTouch1.touch(DtlibInputTframe1.getUserId(), DtlibInputTframe1);
			} catch (Exception Exception1) {
				Exception1.printStackTrace();
			}
			// The user id indexes AutoMouseEmulation, so it must be below getMaxUsers.
			if (AutoMouseEmulation[DtlibInputTframe1.getUserId()]) {
				emulateMouse(DtlibInputTframe1);
			}
		}
	}

	/**
	 * A touched frame (touch value 3) starts the touch of its user once, then moves it; the first
	 * frame without touch releases it.
	 */
	private void emulateMouse(DtlibInputTframe Frame_Arg) {
		int UserID = Frame_Arg.getUserId();
		try {
			if (Frame_Arg.getTouch() == 3) {
				// A touch is started only on its first touched frame; the frames after it only
				// move it.
				if (!DiamondTouch1.isUsed(UserID)) {
					DiamondTouch1.setUsed(UserID, true);
				}
				DiamondTouch1.touch(UserID, Frame_Arg.getX(), Frame_Arg.getY(),
						Frame_Arg.getX1(), Frame_Arg.getY1(), Frame_Arg.getX2(), Frame_Arg.getY2(),
						Frame_Arg.getPointCount(), Frame_Arg);
			} else if (DiamondTouch1.isUsed(UserID)) {
				DiamondTouch1.setUsed(UserID, false);
			}
		} catch (Exception Exception1) {
			Exception1.printStackTrace();
		}
	}

	public void queueMouseEvent(DtlibInputTframe DtlibInputTframe_Arg) {
		MouseEventQueue.add(DtlibInputTframe_Arg);
	}

	/**
	 * UserID_Arg must be below getMaxUsers.
	 */
	public void setAutoMouseEmulation(int UserID_Arg, boolean Value_Arg) {
		AutoMouseEmulation[UserID_Arg] = Value_Arg;
	}

	/**
	 * Running is volatile, so the loop sees the change, but it checks it only between frames.
	 */
	public void stopThread() {
		Running = false;
		interrupt();
	}
}
