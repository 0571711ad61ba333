package com.dorsanex.diamondtouch;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.NoninvertibleTransformException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * This class is the Java interface of the Drivers for the DiamondTouch device
 */
public class DiamondTouch extends JComponent {

	private static int DebugLevel = 0;

	public static void setDebugLevel(int DebugLevel_Arg) {
		DebugLevel = DebugLevel_Arg;
	}


	/**
	 * Print out debug messages, depending on the debug level. Messages are printed on System.err
	 * @param Level the level of the message (higher means less severe)
	 * @param Message the text to be printed out.
	 */
	public static void debug(int Level, String Message) {
		String Message2 = ""+Message;
		if (Level <= DebugLevel) {
			// An empty message prints the stack trace of this call instead of a text.
			if (Message.equals("")) {
				try {
					throw new Exception();
				} catch (Exception Exception_Arg) {
					StringWriter StringWriter1 = new StringWriter();
					PrintWriter PrintWriter1 = new PrintWriter(StringWriter1);
					Exception_Arg.printStackTrace(PrintWriter1);
					StringBuffer Error = StringWriter1.getBuffer();
					System.err.println("ERROR = "+Error.toString());
				}
			} else {
				// Each leading newline becomes a blank line before the message.
				while (Message2.startsWith("\n")) {
					System.err.println("");
					Message2 = Message2.substring(1);
				}
				// Level 1 prints the caller's method name, indented by stack depth and padded with
				// dashes to 50 characters, followed by its class.
				if (Level == 1) {
					try {
						throw new Exception();
					} catch (Exception Exception_Arg) {
						int NbLevel = Exception_Arg.getStackTrace().length;

						StackTraceElement StackTraceElement1 = Exception_Arg.getStackTrace()[1];
						String MethodName = StackTraceElement1.getMethodName();
						MethodName += " ";
						for (int i=0 ; i<NbLevel ; i++) {
							MethodName = "  "+MethodName;
						}
						while (MethodName.length()<50) {
							MethodName += "-";
						}
						System.err.println(MethodName+" "+StackTraceElement1.getClassName());
					}
				} else {
					System.err.println("DEBUG MESSAGE: "+Message2);
				}
			}
		}
	}

	/**
	 * List of the listeners of mouse-type-java-events
	 */
	private Vector<MouseListener> MouseListenerList = new Vector<MouseListener>();

	/**
	 * List of the listeners of mouse-move-type-java-events
	 */
	private Vector<MouseMotionListener> MouseMotionListenerList =
		new Vector<MouseMotionListener>();
	
	/** A boolean array to record touch events. To be used from TouchListener
	 *	instead of writing your own array. */
	static boolean[] mIsTouching = new boolean[getMaxUsers()];
	
	//---- We use an automaton to 9 calibration states, 1 "computing for a user" state,
	//---- and a lot of other state

	public static int NOT_CALIBRATED  = 0;
	public static int CALIBRATION_UL  = 1;
	public static int CALIBRATION_UC  = 2;
	public static int CALIBRATION_UR  = 3;
	public static int CALIBRATION_CR  = 4;
	public static int CALIBRATION_BR  = 5;
	public static int CALIBRATION_BC  = 6;
	public static int CALIBRATION_BL  = 7;
	public static int CALIBRATION_CL  = 8;
	public static int CALIBRATION_CC  = 9;
	public static int COMPUTING       = 10;
	public static int CALIBRATED      = 11;
	/**
	 * INACTIVE has the same value as CALIBRATED, and code relies on this: State >= CALIBRATED
	 * covers every post-calibration state.
	 */
	public static int INACTIVE        = 11;
	public static int TOUCHED         = 12;
	public static int DRAG            = 13;
	public static int DRAG_WAIT_FOR_SECOND = 14;
	public static int DRAG2FINGERS         = 15;
	public static int FAILED          = 16;

	private volatile int State     = NOT_CALIBRATED;
	private int[] UserState = new int[getMaxUsers()];

	private static Color[] UserColors = new Color[9];

	private static DiamondTouch singleInstance ;

	/**
	 * The low-level java driver for the DiamonTouch device
	 */
	private DtlibDevice DtlibDevice1 = null;

	/**
	 * Data variables to keep the low-level reads from the DiamonTouch device
	 * This is the maximum number of couples of values recorded.
	 */
	private final static int MAXIMUM_RECORDED_RAW_DATA = 10;
	/**
	 * Two dimension List of low-level data. 1 dimension is the index to records,
	 * the second dimension is the user ID.
	 */
	private DtlibInputTframe[][] LastRawDataList = new DtlibInputTframe[MAXIMUM_RECORDED_RAW_DATA][getMaxUsers()];
	/**
	 * index of last recorded low-level reads from the DiamonTouch device, for each user ID
	 */
	private int[] LastRecordedRawDataIndexes = new int[getMaxUsers()];
	private Hashtable[] CorrespondingEvents = new Hashtable[getMaxUsers()];
	/**
	 * @return the latest raw antenna values for the user's touches
	 * @param UserID_Arg the ID of the user
	 */
	public DtlibInputTframe getLastAntenaRawValues(int UserID_Arg) {
		return LastRawDataList[LastRecordedRawDataIndexes[UserID_Arg]][UserID_Arg];
	}

	/**
	 * Return the antenna raw values corresponding to a given TouchEvent
	 * @param TouchEvent_Arg the TouchEvent to be tested
	 */
	
	public DtlibInputTframe getCorrespondingAntenaRawValues(TouchEvent TouchEvent_Arg) {
		return (DtlibInputTframe) CorrespondingEvents[TouchEvent_Arg.getUserId()].get(TouchEvent_Arg);
	}

	/**
	 * Marks the component as calibrated without any touch calibration. The device transform is
	 * then used, or bypassed when Use_Arg is false.
	 */
	public void useDTCalibration(boolean Use_Arg) {
		DtlibDevice1.setApplyTransform(Use_Arg);
		State = CALIBRATED;
		for (int i=0; i<getMaxUsers(); i++) UserState[i] = INACTIVE;
	}

	/**
	 * @return the single instance of this class
	 */
	public static DiamondTouch getInstance() {
		if (singleInstance == null) {
			singleInstance = new DiamondTouch();
		}
		return singleInstance;
	}

	private DiamondTouch() {
		// To avoid the use of the private "new"
	}

	/**
	 * The current state of the calibration
	 */
	public int getState() {
		return State;
	}

	private static String CALIBRATION_FILE_NAME = "LastCalibration.jdt";
	
	//--- we have 4 transforms corresponding to the 4 quadrants of points
	//--- we try to map.
	private static PerspectiveTransform PerspectiveTransform1 = null; // Top left
	private static PerspectiveTransform PerspectiveTransform2 = null; // Top right
	private static PerspectiveTransform PerspectiveTransform3 = null; // Bottom right
	private static PerspectiveTransform PerspectiveTransform4 = null; // Bottom left
	
	private static Point[] CalibrationPoint = new Point[10];
	/**
	 * The size in pixel of the squares that the user has to touch to calibrate the DiamonTouch
	 */
	private static int FingerSize = 20;

	/**
	 * @return The size in pixel of the squares that the user has to touch to calibrate the DiamondTouch
	 */
	public static int getFingerSize() {
		return FingerSize;
	}

	/**
	 * All the parameters used to detect the double tap events.
	 */
	private int DoubleTapBetweenTapTime = 200;
	private int DoubleTapShortTapTime = 200;
	private int DoubleTapDistTolerance = 10;

	/**
	 * Parameters used to detect the double tap events.
	 */
	private final static int NOTHING_DETECTED = 0,
	FAST_TAP_DETECTED = 1,
	FAST_NEAR_TAP_DETECTED = 2,
	FAST_RETOUCH_DETECTED = 3,
	FAST_NEAR_RETOUCH_DETECTED = 4,
	FAST_RETAP_DETECTED = 5,
	FAST_NEAR_RETAP_DETECTED = 6;

	/**
	 * Values of the parameters used to detect the double tap events. A
	 * double tap is a sequence of taps that are close enough in time and
	 * distance.
	 */
	private static int[] Dbl_Tap_State = new int[getMaxUsers()];
	private static long[] LastTouchedTime = new long[getMaxUsers()];
	private static int[] TapCount = new int[getMaxUsers()];

	/**
	 * This thread is used to
	 * retrieve the information sent from the DT to this Java bridge
	 */
	private static DTReader[] ThreadList = new DTReader[getMaxUsers()];

	/**
	 * @return the number of Users that the DiamondTouch can record
	 */
	public static int getMaxUsers() {
		return 8; // FIXME - replace 8 with the value from somewhere else
	}

	/**
	 * Use this if the X axis has to be taken from right to left (when you
	 * have to take in account the rotation of the device)
	 */
	private static boolean InvertXAxis = false;

	/**
	 * Use this if the Y axis has to be inverted (when you
	 * have to take in account the rotation of the device)
	 */
	private static boolean InvertYAxis = false;
	
	/**
	 * The size of the workspace of the DiamondTouch 
	 */
	private static int DiamondTouchResX = 2048;
	private static int DiamondTouchResY = 1536;

	/** This ThreadGroup contains all the threads launched while
	 *  monitoring events from the DiamondTouch device. */
	private ThreadGroup ThreadGroup1 = new ThreadGroup("DiamondTouch"); 

	/**
	 * @return The ThreadGroup used when creating Threads for touch monitoring.
	 * This may be useful if you want to add TouchListeners from the some threads. */
	public ThreadGroup getThreadGroup() {
		return ThreadGroup1;
	}

	public boolean isFocusable() {
		return true;
	}
	private static Rectangle[] BoundingBoxes = new Rectangle[getMaxUsers()];
	/**
	 * The bounding box of the last object hitting the device of the specified
	 * user. The box is in the screen coordinates system
	 *
	 * @param UserID_Arg The ID of the user asked
	 * @return The current bounding box of the last touch event
	 */
	public static Rectangle getBoundingBox(int UserID_Arg) {
		// User 0 always gets null, even if a box has been recorded for it.
		if (UserID_Arg == 0)
			return null;
		return BoundingBoxes[UserID_Arg];
	}

	/**
	 * The last position where the last object hit the DiamondTouch device,
	 * for the user ID
	 */
	private int[][] LastTouchPosition = new int[getMaxUsers()][2];

	/**
	 * The position where the previous tap occured (notably, when a double tap
	 * starts)
	 */
	private int[][] FirstTouchPosition = new int[getMaxUsers()][2];

	/**
	 * The position where the current object hits the DiamondTouch device
	 */
	private int[][] LastHitPosition = new int[getMaxUsers()][2];
	private int[][] LastReleasePosition = new int[getMaxUsers()][2];

	/**
	 * @return the last object last position on the DiamondTouch device
	 */
	public int[] getLastPosition(int UserID_Arg) {
		return LastTouchPosition[UserID_Arg];
	}

	/**
	 * Set the last object position on the DiamondTouch device
	 */
	private void setLastPosition(int UserID_Arg, int[] Pos) {
		LastTouchPosition[UserID_Arg] = Pos;
	}

	public void addMouseListener(MouseListener MouseListener_Arg) {
		if (!MouseListenerList.contains(MouseListener_Arg)) {
			MouseListenerList.add(MouseListener_Arg);
		}
	}

	public void removeMouseListener(MouseListener MouseListener_Arg) {
		MouseListenerList.remove(MouseListener_Arg);
	}

	public void addMouseMotionListener(MouseMotionListener
			MouseMotionListener_Arg) {
		if (!MouseMotionListenerList.contains(MouseMotionListener_Arg)) {
			MouseMotionListenerList.add(MouseMotionListener_Arg);
		}
	}

	public void removeMouseMotionListener(MouseMotionListener
			MouseMotionListener_Arg) {
		MouseMotionListenerList.remove(MouseMotionListener_Arg);
	}

	private void fireMousePressedEvent(int X_Arg, int Y_Arg, int ClickCount_Arg,
			int UserID_Arg, int RefPointX, int RefPointY,
			Rectangle BoundingBox_Arg, int TouchPointCount_Arg) {
		Thread.currentThread().setName("DT-"+String.valueOf(UserID_Arg));
		TouchEvent TouchEvent1 = new TouchEvent(this, MouseEvent.MOUSE_MOVED,
				System.currentTimeMillis(), 0, X_Arg, Y_Arg, 0, false);
		TouchEvent1.setUserId(UserID_Arg);
		TouchEvent1.setBoundingBox(BoundingBox_Arg);
		// Each event is mapped to the raw frame current when it was fired, so a listener can look
		// it up through getCorrespondingAntenaRawValues.
		CorrespondingEvents[UserID_Arg].put(TouchEvent1, LastRawDataList[LastRecordedRawDataIndexes[UserID_Arg]][UserID_Arg]);
		// Listeners are notified from last to first. The Enumeration used for presses goes from
		// first to last.
		for (int i=MouseMotionListenerList.size()-1;i>=0;i--) {
			MouseMotionListener MouseMotionListener1 =
				MouseMotionListenerList.elementAt(i);
			MouseMotionListener1.mouseMoved(TouchEvent1);
		}

		TouchEvent TouchEvent2 = new TouchEvent(this, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, X_Arg, Y_Arg,
				ClickCount_Arg, false, MouseEvent.BUTTON1);
		TouchEvent2.setUserId(UserID_Arg);
		TouchEvent2.setBoundingBox(BoundingBox_Arg);
		TouchEvent2.setReferencePoint(new Point(RefPointX, RefPointY));
		TouchEvent2.setTouchPointCount(TouchPointCount_Arg);
		CorrespondingEvents[UserID_Arg].put(TouchEvent2, LastRawDataList[LastRecordedRawDataIndexes[UserID_Arg]][UserID_Arg]);
		Enumeration<MouseListener> Enumeration1 = MouseListenerList.elements();
		while (Enumeration1.hasMoreElements()) {
			MouseListener MouseListener1 =
				Enumeration1.nextElement();
			MouseListener1.mousePressed(TouchEvent2);
		}
	}

	private void fireMouseReleasedEvent(int X_Arg, int Y_Arg, int ClickCount_Arg,
			int UserID_Arg, int RefPointX, int RefPointY,
			Rectangle BoundingBox_Arg, int TouchPointCount_Arg) {
		Thread.currentThread().setName("DT-"+String.valueOf(UserID_Arg));
		TouchEvent TouchEvent1 = new TouchEvent(this, MouseEvent.MOUSE_RELEASED,
				System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, X_Arg, Y_Arg,
				ClickCount_Arg, false, MouseEvent.BUTTON1);
		TouchEvent1.setUserId(UserID_Arg);
		TouchEvent1.setBoundingBox(BoundingBox_Arg);
		TouchEvent1.setReferencePoint(new Point(RefPointX, RefPointY));
		TouchEvent1.setTouchPointCount(TouchPointCount_Arg);
		CorrespondingEvents[UserID_Arg].put(TouchEvent1, LastRawDataList[LastRecordedRawDataIndexes[UserID_Arg]][UserID_Arg]);
		for (int i=MouseListenerList.size()-1;i>=0;i--) {
			MouseListener MouseListener1 =
				MouseListenerList.elementAt(i);
			MouseListener1.mouseReleased(TouchEvent1);
		}
	}

	private void fireMouseClickedEvent(int X_Arg, int Y_Arg, int ClickCount_Arg,
			int UserID_Arg, int RefPointX, int RefPointY,
			Rectangle BoundingBox_Arg,
			int TouchPointCount_Arg) {
		Thread.currentThread().setName("DT-"+String.valueOf(UserID_Arg));
		TouchEvent TouchEvent1 = new TouchEvent(this, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, X_Arg, Y_Arg,
				ClickCount_Arg, false, MouseEvent.BUTTON1);
		TouchEvent1.setUserId(UserID_Arg);
		TouchEvent1.setBoundingBox(BoundingBox_Arg);
		TouchEvent1.setReferencePoint(new Point(RefPointX, RefPointY));
		TouchEvent1.setTouchPointCount(TouchPointCount_Arg);
		CorrespondingEvents[UserID_Arg].put(TouchEvent1, LastRawDataList[LastRecordedRawDataIndexes[UserID_Arg]][UserID_Arg]);
		for (int i=MouseListenerList.size()-1;i>=0;i--) {
			MouseListener MouseListener1 =
				MouseListenerList.elementAt(i);
			MouseListener1.mouseClicked(TouchEvent1);
		}
	}

	private void fireMouseDraggedEvent(int X_Arg, int Y_Arg, int UserID_Arg,
			int RefPointX, int RefPointY,
			Rectangle BoundingBox_Arg, int TouchPointCount_Arg) {
		Thread.currentThread().setName("DT-"+String.valueOf(UserID_Arg));
		TouchEvent TouchEvent1 = new TouchEvent(this, MouseEvent.MOUSE_DRAGGED,
				System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, X_Arg, Y_Arg,
				1, false, MouseEvent.BUTTON1);
		TouchEvent1.setUserId(UserID_Arg);
		TouchEvent1.setBoundingBox(BoundingBox_Arg);
		TouchEvent1.setReferencePoint(new Point(RefPointX, RefPointY));
		TouchEvent1.setTouchPointCount(TouchPointCount_Arg);
		CorrespondingEvents[UserID_Arg].put(TouchEvent1, LastRawDataList[LastRecordedRawDataIndexes[UserID_Arg]][UserID_Arg]);
		for (int i=MouseMotionListenerList.size()-1;i>=0;i--) {
			MouseMotionListener MouseMotionListener1 =
				MouseMotionListenerList.elementAt(i);
			MouseMotionListener1.mouseDragged(TouchEvent1);
		}
	}

	/**
	 * @param UserID_Arg the ID of the user
	 * @return a different Color for each user
	 */
	public static Color getColor(int UserID_Arg) {
		// IDs outside 0 to 8 fall back to green.
		if ((UserID_Arg >= UserColors.length) || (UserID_Arg<0))
			return Color.green;
		return UserColors[UserID_Arg];
	}

	/**
	 * @return The current user ID, based on the Thread that called this
	 * method. The current user ID is getMaxUsers() when the call is out of the scope of
	 * this class.
	 */
	public static int getCurrentUser() {
		int ID = getMaxUsers();
		if (Thread.currentThread().getName().startsWith("DT-")) {
			// Reads only the single character after "DT-", so this works for user IDs 0 to 9. The
			// fire* methods rename the calling thread to make this lookup possible.
			ID = Integer.parseInt(Thread.currentThread().getName().substring(3,4));
		}
		return ID;
	}
	
	/**
	 * Whether each user is present on the DiamondTouch
	 */
	private boolean[] IsUsed = new boolean[getMaxUsers()];

	/**
	 * Whether each user's current touch stepped back a calibration target
	 */
	private boolean[] SteppedBack = new boolean[getMaxUsers()];
	
	public boolean isUsed(int UserID_Arg) {
		return IsUsed[UserID_Arg];
	}
	public synchronized void setUsed(int UserID_Arg, boolean  Used_Arg) {

		if (!Used_Arg) {
			IsUsed[UserID_Arg] = Used_Arg;
			SteppedBack[UserID_Arg] = false;
		}
		long SinceLastClick = System.currentTimeMillis() - LastTouchedTime[UserID_Arg] ;
		// During calibration, a touch that comes within DoubleTapBetweenTapTime of the previous
		// touch or release undoes calibration progress instead of recording a point. The release
		// of the tap before it had already advanced State, so the first decrement cancels that and
		// the second steps back one more target. With several quick taps, each one moves back.
		if ((State < CALIBRATED) && (State > NOT_CALIBRATED) && (Used_Arg) &&
				SinceLastClick < DoubleTapBetweenTapTime) {
			State--;

			// Keeps the release that follows, which adds one, from leaving State below
			// CALIBRATION_UL, so stepping back never leaves calibration mode. On the second
			// target State is NOT_CALIBRATED, with no target shown, until that release.
			if (State >= CALIBRATION_UL) {
				State--;
			}
			SteppedBack[UserID_Arg] = true;

			repaint();
			LastTouchedTime[UserID_Arg] = System.currentTimeMillis();
			return;
		}
		// TapCount grows while touches keep landing within DoubleTapBetweenTapTime of the last
		// touch or release, and resets to 1 otherwise. It is passed as the click count of the
		// mouse events.
		if (State >= CALIBRATED && Used_Arg && SinceLastClick < DoubleTapBetweenTapTime) {
			TapCount[UserID_Arg]++;
		} else if (State >= CALIBRATED && Used_Arg) {
			TapCount[UserID_Arg] = 1;
		}

		//---- detection of the double tap events.
		if (Used_Arg) {
			if (SinceLastClick < DoubleTapBetweenTapTime && Dbl_Tap_State[UserID_Arg] == FAST_NEAR_TAP_DETECTED) {
				Dbl_Tap_State[UserID_Arg] = FAST_RETOUCH_DETECTED;
			} else {
				Dbl_Tap_State[UserID_Arg] = NOTHING_DETECTED;
			}
			LastTouchedTime[UserID_Arg] = System.currentTimeMillis();
		}

		if (!Used_Arg) {

			// While calibrating, each release moves on to the next target. The release on
			// CALIBRATION_CC moves State to COMPUTING, and calibrate() is polling for that value.
			if (State<=CALIBRATION_CC) {
				State++;
				repaint();
				return;
			}

			fireMouseReleasedEvent(LastTouchPosition[UserID_Arg][0], LastTouchPosition[UserID_Arg][1],
					TapCount[UserID_Arg], UserID_Arg,
					LastHitPosition[UserID_Arg][0], LastHitPosition[UserID_Arg][1],
					BoundingBoxes[UserID_Arg], 0);
			// SinceLastClick is measured from the touch, so this tests how long the finger stayed
			// down against DoubleTapShortTapTime.
			if (SinceLastClick < DoubleTapShortTapTime && Dbl_Tap_State[UserID_Arg] == NOTHING_DETECTED) {
				Dbl_Tap_State[UserID_Arg] = FAST_TAP_DETECTED;
			} else if (SinceLastClick < DoubleTapShortTapTime && Dbl_Tap_State[UserID_Arg] == FAST_NEAR_RETOUCH_DETECTED) {
				Dbl_Tap_State[UserID_Arg] = FAST_RETAP_DETECTED;
			} else {
				Dbl_Tap_State[UserID_Arg] = NOTHING_DETECTED;
			}
			LastTouchedTime[UserID_Arg] = System.currentTimeMillis();
			LastReleasePosition[UserID_Arg][0] = LastTouchPosition[UserID_Arg][0];
			LastReleasePosition[UserID_Arg][1] = LastTouchPosition[UserID_Arg][1];

			// Distance moved between the hit and the release. For example, a hit at (100,100) and
			// a release at (106,108) give 10, which is still within the default tolerance of 10.
			float DX = LastReleasePosition[UserID_Arg][0] - LastHitPosition[UserID_Arg][0];
			float DY = LastReleasePosition[UserID_Arg][1] - LastHitPosition[UserID_Arg][1];
			float Dist = (float) Math.sqrt(DX*DX + DY*DY);

			if (Dbl_Tap_State[UserID_Arg] == FAST_TAP_DETECTED && Dist <= DoubleTapDistTolerance ) {
				Dbl_Tap_State[UserID_Arg] = FAST_NEAR_TAP_DETECTED;
			} else if (Dbl_Tap_State[UserID_Arg] == FAST_RETAP_DETECTED && Dist <= DoubleTapDistTolerance ) {
				Dbl_Tap_State[UserID_Arg] = FAST_NEAR_RETAP_DETECTED;
			} else {
				Dbl_Tap_State[UserID_Arg] = NOTHING_DETECTED;
			}

			// A click is fired after a short, near tap, and again after the second tap of a double
			// tap. The state is then reset so the next tap starts a new sequence.
			if (Dbl_Tap_State[UserID_Arg] == FAST_NEAR_RETAP_DETECTED ||
					Dbl_Tap_State[UserID_Arg] == FAST_NEAR_TAP_DETECTED) {
				fireMouseClickedEvent(LastTouchPosition[UserID_Arg][0], LastTouchPosition[UserID_Arg][1],
						TapCount[UserID_Arg], UserID_Arg, LastHitPosition[UserID_Arg][0],
						LastHitPosition[UserID_Arg][1],
						BoundingBoxes[UserID_Arg],  0);
				Dbl_Tap_State[UserID_Arg] = NOTHING_DETECTED;
			}

			// Only users 0 to 3 are checked before the global State goes back to CALIBRATED.
			if (!IsUsed[0] && !IsUsed[1] && !IsUsed[2] && !IsUsed[3]) {
				State = CALIBRATED;
			}
			// INACTIVE has the same value as CALIBRATED. Setting it here makes the next touch()
			// for this user take the press branch.
			UserState[UserID_Arg] = INACTIVE;
		} else if (State == CALIBRATED) {
			State = TOUCHED;
		}
	}

	/**
	 * Transform the point using perspective correction
	 * @param Point_arg the point to be transformed
	 * @return the transformed point
	 */
	public static Point transform(Point Point_arg)
	throws NoninvertibleTransformException {
		Point ScreenPoint = null;

		// The inversion changes the caller's Point in place.
		if (InvertXAxis) Point_arg.x = DiamondTouchResX - Point_arg.x;
		if (InvertYAxis) Point_arg.y = DiamondTouchResY - Point_arg.y;

		PerspectiveTransform PerspectiveTransform0 = null;

		//---- Here we have to chose the correct PerspectiveTransform depending on the
		//---- neighborhood of the point

		if (Point_arg.x <= CalibrationPoint[CALIBRATION_CC].getX() && Point_arg.y <= CalibrationPoint[CALIBRATION_CC].getY()) {
			PerspectiveTransform0 = PerspectiveTransform1;
		} else if (Point_arg.x >= CalibrationPoint[CALIBRATION_CC].getX() && Point_arg.y <= CalibrationPoint[CALIBRATION_CC].getY()) {
			PerspectiveTransform0 = PerspectiveTransform2;
		} else if (Point_arg.x >= CalibrationPoint[CALIBRATION_CC].getX() && Point_arg.y >= CalibrationPoint[CALIBRATION_CC].getY()) {
			PerspectiveTransform0 = PerspectiveTransform3;
		} else if (Point_arg.x <= CalibrationPoint[CALIBRATION_CC].getX() && Point_arg.y >= CalibrationPoint[CALIBRATION_CC].getY()) {
			PerspectiveTransform0 = PerspectiveTransform4;
		}

		if (PerspectiveTransform0 != null) {
			ScreenPoint = new Point();
			// The transforms map screen to device, as built in calibrate(). The inverse is
			// therefore needed here to go from device to screen.
			PerspectiveTransform0.inverseTransform(Point_arg, ScreenPoint);
		}
		return ScreenPoint;
	}

	/**
	 * This method is called when one of the users touch the DiamondTouch.
	 * Read the changes in the state of the touched areas and fire JAVA mouse
	 * events corresponding to the user behavior.
	 * @param UserID_Arg the ID of the user touching the screen
	 * @param MaxPointX the X position of the point
	 * @param MaxPointY the Y position of the point
	 * @param BoxX1 the X of the top-left corner of the box containing the user area
	 * @param BoxY1 the Y of the top-left corner of the box containing the user area
	 * @param BoxX2 the X of the lower right corner of the box containing the user area
	 * @param BoxY2 the Y of the lower right corner of the box containing the user area
	 * @param TouchPointCount_Arg the number of touch points
	 * @param DtlibInputTframe_Arg the low-level antenna values recorded by the device
	 */
	public synchronized void touch(int UserID_Arg,
			int MaxPointX, int MaxPointY,
			int BoxX1, int BoxY1, int BoxX2, int BoxY2,
			int TouchPointCount_Arg,
			DtlibInputTframe DtlibInputTframe_Arg) {

		// -- Keep the past input data vector to determine the events we fired from it
		LastRecordedRawDataIndexes[UserID_Arg]= (LastRecordedRawDataIndexes[UserID_Arg]+1)%MAXIMUM_RECORDED_RAW_DATA;
		DtlibInputTframe OldDtlibInputTframe = LastRawDataList[LastRecordedRawDataIndexes[UserID_Arg]][UserID_Arg];
		// -- Remove from the event mapping the previous Raw data values -> so that they can be reclaimed by gc
		Vector ToBeRemoved = new Vector();
		if (OldDtlibInputTframe != null) {
			Enumeration Keys = CorrespondingEvents[UserID_Arg].keys();
			while (Keys.hasMoreElements()) {
				Object Key = Keys.nextElement();
				Object Value = CorrespondingEvents[UserID_Arg].get(Key);
				if (Value == OldDtlibInputTframe) ToBeRemoved.add(Key);
			}
			Enumeration Enumeration1 = ToBeRemoved.elements();
			while (Enumeration1.hasMoreElements()) {
				CorrespondingEvents[UserID_Arg].remove(Enumeration1.nextElement());
			}
		}
		// -- Determine the current raw values.
		LastRawDataList[LastRecordedRawDataIndexes[UserID_Arg]][UserID_Arg] = DtlibInputTframe_Arg;

		// -- If the DiamondTouch has been previously calibrated, determine the
		// -- current pointer location
		if (State>=CALIBRATED) {
			try {
				Point ScreenPoint = null, ScreenPoint1 = null, ScreenPoint2 = null;

				// -- Find the proper point
				if (!DtlibDevice1.getApplyTransform()) {
					ScreenPoint = transform(new Point(MaxPointX, MaxPointY));
					ScreenPoint1 = transform(new Point(BoxX1, BoxY1));
					ScreenPoint2 = transform(new Point(BoxX2, BoxY2));
				} else {
					ScreenPoint = new Point(MaxPointX, MaxPointY);
					ScreenPoint1 = new Point(BoxX1, BoxY1);
					ScreenPoint2 = new Point(BoxX2, BoxY2);
				}

				// -- Determine the current bounding box of the current object
				int MinX = Math.min(ScreenPoint1.x, ScreenPoint2.x);
				int MinY = Math.min(ScreenPoint1.y, ScreenPoint2.y);
				int Width = Math.abs(ScreenPoint1.x - ScreenPoint2.x);
				int Height = Math.abs(ScreenPoint1.y - ScreenPoint2.y);
				BoundingBoxes[UserID_Arg] = new Rectangle(MinX, MinY, Width, Height);

				LastTouchPosition[UserID_Arg][0] = ScreenPoint.x;
				LastTouchPosition[UserID_Arg][1] = ScreenPoint.y;

				// State machine for each user: INACTIVE, then press to DRAG. In DRAG, one point
				// gives a drag, and a second point gives DRAG_WAIT_FOR_SECOND. The next frame with
				// two points gives DRAG2FINGERS. Dropping back to one point from either of these
				// gives a release, a press, and DRAG again.
				if (UserState[UserID_Arg]==INACTIVE) {
					LastHitPosition[UserID_Arg][0] = ScreenPoint.x;
					LastHitPosition[UserID_Arg][1] = ScreenPoint.y;

					float DX = LastReleasePosition[UserID_Arg][0] - LastHitPosition[UserID_Arg][0];
					float DY = LastReleasePosition[UserID_Arg][1] - LastHitPosition[UserID_Arg][1];
					float Dist = (float) Math.sqrt(DX*DX + DY*DY);

					if (Dbl_Tap_State[UserID_Arg] == FAST_RETOUCH_DETECTED && Dist <= DoubleTapDistTolerance ) {
						Dbl_Tap_State[UserID_Arg] = FAST_NEAR_RETOUCH_DETECTED;
					} else {
						Dbl_Tap_State[UserID_Arg] = NOTHING_DETECTED;
					}

					fireMousePressedEvent(ScreenPoint.x, ScreenPoint.y,
							TapCount[UserID_Arg], UserID_Arg,
							LastHitPosition[UserID_Arg][0],
							LastHitPosition[UserID_Arg][1],
							BoundingBoxes[UserID_Arg],
							TouchPointCount_Arg);
					State = DRAG;
					UserState[UserID_Arg] = DRAG;
				} else if (UserState[UserID_Arg]==DRAG && TouchPointCount_Arg == 1) { // a one finger drag
					fireMouseDraggedEvent(ScreenPoint.x, ScreenPoint.y, UserID_Arg,
							LastHitPosition[UserID_Arg][0],
							LastHitPosition[UserID_Arg][1],
							BoundingBoxes[UserID_Arg],
							TouchPointCount_Arg);
				} else if (UserState[UserID_Arg]==DRAG && TouchPointCount_Arg == 2) { // a 2 first fingers drag
					fireMouseDraggedEvent(ScreenPoint.x, ScreenPoint.y, UserID_Arg,
							LastHitPosition[UserID_Arg][0],
							LastHitPosition[UserID_Arg][1],
							BoundingBoxes[UserID_Arg],
							TouchPointCount_Arg);
					UserState[UserID_Arg] = DRAG_WAIT_FOR_SECOND;
				} else if (UserState[UserID_Arg]==DRAG_WAIT_FOR_SECOND && TouchPointCount_Arg == 2) { // the second "real" finger is here
					// ScreenPoint1 and ScreenPoint2 are the corners of the bounding box, so the
					// two fingers are at one of its diagonals. The four distances are measured
					// from the original hit point to each corner. The corner farthest from the hit
					// is taken as the new finger. The release and press then move the reference
					// point to the opposite corner, which is treated as the finger that was
					// already down.
					int Dx, Dy;
					Dx = LastHitPosition[UserID_Arg][0] - ScreenPoint1.x; Dy = LastHitPosition[UserID_Arg][1] - ScreenPoint1.y;
					float D1 = (float) Math.sqrt(Dx*Dx + Dy*Dy);
					Dx = LastHitPosition[UserID_Arg][0] - ScreenPoint2.x; Dy = LastHitPosition[UserID_Arg][1] - ScreenPoint2.y;
					float D2 = (float) Math.sqrt(Dx*Dx + Dy*Dy);
					Dx = LastHitPosition[UserID_Arg][0] - ScreenPoint1.x; Dy = LastHitPosition[UserID_Arg][1] - ScreenPoint2.y;
					float D3 = (float) Math.sqrt(Dx*Dx + Dy*Dy);
					Dx = LastHitPosition[UserID_Arg][0] - ScreenPoint2.x; Dy = LastHitPosition[UserID_Arg][1] - ScreenPoint1.y;
					float D4 = (float) Math.sqrt(Dx*Dx + Dy*Dy);
					// On ties, the checks are made in order D1, D2, D3, D4, so the earliest match
					// wins.
					if (D1 == Math.max(Math.max(D1, D2), Math.max(D3, D4))) {
						// -- screenpoint 1 is the new point, screenpoint 2 is at the former position
						LastHitPosition[UserID_Arg][0] = ScreenPoint2.x;
						LastHitPosition[UserID_Arg][1] = ScreenPoint2.y;
						fireMouseReleasedEvent(ScreenPoint2.x, ScreenPoint2.y,
								TapCount[UserID_Arg], UserID_Arg,
								LastHitPosition[UserID_Arg][0],
								LastHitPosition[UserID_Arg][1],
								BoundingBoxes[UserID_Arg],
								TouchPointCount_Arg);
						fireMousePressedEvent(ScreenPoint1.x, ScreenPoint1.y,
								1, UserID_Arg,
								LastHitPosition[UserID_Arg][0],
								LastHitPosition[UserID_Arg][1],
								BoundingBoxes[UserID_Arg],
								TouchPointCount_Arg);
					} else if (D2 == Math.max(Math.max(D1, D2), Math.max(D3, D4))) {
						// -- screenpoint 2 is the new point, screenpoint 1 is at the former position
						LastHitPosition[UserID_Arg][0] = ScreenPoint1.x;
						LastHitPosition[UserID_Arg][1] = ScreenPoint1.y;
						fireMouseReleasedEvent(ScreenPoint1.x, ScreenPoint1.y,
								TapCount[UserID_Arg], UserID_Arg,
								LastHitPosition[UserID_Arg][0],
								LastHitPosition[UserID_Arg][1],
								BoundingBoxes[UserID_Arg],
								TouchPointCount_Arg);
						fireMousePressedEvent(ScreenPoint2.x, ScreenPoint2.y,
								1, UserID_Arg,
								LastHitPosition[UserID_Arg][0],
								LastHitPosition[UserID_Arg][1],
								BoundingBoxes[UserID_Arg],
								TouchPointCount_Arg);
					} else if (D3 == Math.max(Math.max(D1, D2), Math.max(D3, D4))) {
						// -- (screenpoint 1 x, screenpoint 2 y) is the new point, (screenpoint 2 x, screenpoint 1 y) is at the former position
						LastHitPosition[UserID_Arg][0] = ScreenPoint2.x;
						LastHitPosition[UserID_Arg][1] = ScreenPoint1.y;
						fireMouseReleasedEvent(ScreenPoint2.x, ScreenPoint1.y,
								TapCount[UserID_Arg], UserID_Arg,
								LastHitPosition[UserID_Arg][0],
								LastHitPosition[UserID_Arg][1],
								BoundingBoxes[UserID_Arg],
								TouchPointCount_Arg);
						fireMousePressedEvent(ScreenPoint1.x, ScreenPoint2.y,
								1, UserID_Arg,
								LastHitPosition[UserID_Arg][0],
								LastHitPosition[UserID_Arg][1],
								BoundingBoxes[UserID_Arg],
								TouchPointCount_Arg);
					} else if (D4 == Math.max(Math.max(D1, D2), Math.max(D3, D4))) {
						// -- (screenpoint 2 x, screenpoint 1 y) is the new point, (screenpoint 1 x, screenpoint 2 y) is at the former position
						LastHitPosition[UserID_Arg][0] = ScreenPoint1.x;
						LastHitPosition[UserID_Arg][1] = ScreenPoint2.y;
						fireMouseReleasedEvent(ScreenPoint1.x, ScreenPoint2.y,
								TapCount[UserID_Arg], UserID_Arg,
								LastHitPosition[UserID_Arg][0],
								LastHitPosition[UserID_Arg][1],
								BoundingBoxes[UserID_Arg],
								TouchPointCount_Arg);
						fireMousePressedEvent(ScreenPoint2.x, ScreenPoint1.y,
								1, UserID_Arg,
								LastHitPosition[UserID_Arg][0],
								LastHitPosition[UserID_Arg][1],
								BoundingBoxes[UserID_Arg],
								TouchPointCount_Arg);
					}
					UserState[UserID_Arg] = DRAG2FINGERS;

				} else if ((UserState[UserID_Arg] == DRAG2FINGERS || UserState[UserID_Arg] == DRAG_WAIT_FOR_SECOND) && TouchPointCount_Arg == 1) { // back to a 1 finger drag
					fireMouseReleasedEvent(LastHitPosition[UserID_Arg][0], LastHitPosition[UserID_Arg][1],
							TapCount[UserID_Arg], UserID_Arg,
							LastHitPosition[UserID_Arg][0], LastHitPosition[UserID_Arg][1],
							BoundingBoxes[UserID_Arg], TouchPointCount_Arg);
					LastHitPosition[UserID_Arg][0] = ScreenPoint.x;
					LastHitPosition[UserID_Arg][1] = ScreenPoint.y;
					fireMousePressedEvent(ScreenPoint.x, ScreenPoint.y,
							1, UserID_Arg,
							LastHitPosition[UserID_Arg][0],
							LastHitPosition[UserID_Arg][1],
							BoundingBoxes[UserID_Arg],
							TouchPointCount_Arg);
					UserState[UserID_Arg] = DRAG;
				} else if ((UserState[UserID_Arg] == DRAG2FINGERS && TouchPointCount_Arg > 1)) { // a two finger drag
					// In a two-finger drag, the corner nearest the reference point is the still
					// finger. The drag is reported at the diagonally opposite corner.
					int Dx, Dy;
					Dx = LastHitPosition[UserID_Arg][0] - ScreenPoint1.x; Dy = LastHitPosition[UserID_Arg][1] - ScreenPoint1.y;
					float D1 = (float) Math.sqrt(Dx*Dx + Dy*Dy);
					Dx = LastHitPosition[UserID_Arg][0] - ScreenPoint2.x; Dy = LastHitPosition[UserID_Arg][1] - ScreenPoint2.y;
					float D2 = (float) Math.sqrt(Dx*Dx + Dy*Dy);
					Dx = LastHitPosition[UserID_Arg][0] - ScreenPoint1.x; Dy = LastHitPosition[UserID_Arg][1] - ScreenPoint2.y;
					float D3 = (float) Math.sqrt(Dx*Dx + Dy*Dy);
					Dx = LastHitPosition[UserID_Arg][0] - ScreenPoint2.x; Dy = LastHitPosition[UserID_Arg][1] - ScreenPoint1.y;
					float D4 = (float) Math.sqrt(Dx*Dx + Dy*Dy);
					if (D1 == Math.min(Math.min(D1, D2), Math.min(D3, D4))) {
						fireMouseDraggedEvent(ScreenPoint2.x,
								ScreenPoint2.y,
								UserID_Arg,
								LastHitPosition[UserID_Arg][0],
								LastHitPosition[UserID_Arg][1],
								BoundingBoxes[UserID_Arg],
								TouchPointCount_Arg);
					} else if (D2 == Math.min(Math.min(D1, D2), Math.min(D3, D4))) {
						fireMouseDraggedEvent(ScreenPoint1.x,
								ScreenPoint1.y,
								UserID_Arg,
								LastHitPosition[UserID_Arg][0],
								LastHitPosition[UserID_Arg][1],
								BoundingBoxes[UserID_Arg],
								TouchPointCount_Arg);
					} else if (D3 == Math.min(Math.min(D1, D2), Math.min(D3, D4))) {
						fireMouseDraggedEvent(ScreenPoint2.x,
								ScreenPoint1.y,
								UserID_Arg,
								LastHitPosition[UserID_Arg][0],
								LastHitPosition[UserID_Arg][1],
								BoundingBoxes[UserID_Arg],
								TouchPointCount_Arg);
					} else if (D4 == Math.min(Math.min(D1, D2), Math.min(D3, D4))) {
						fireMouseDraggedEvent(ScreenPoint1.x,
								ScreenPoint2.y,
								UserID_Arg,
								LastHitPosition[UserID_Arg][0],
								LastHitPosition[UserID_Arg][1],
								BoundingBoxes[UserID_Arg],
								TouchPointCount_Arg);
					}
				}
			} catch (NoninvertibleTransformException
					NoninvertibleTransformException_Arg) {
				System.err.println("***ERROR*** : A tested transformation matrix unexpectedly crashed !");
				NoninvertibleTransformException_Arg.printStackTrace();
			}
		} else {
			// -- If the calibration is still working -- remember if X or Y has been inverted
			// A touch that stepped back records nothing: its State is a target already touched.
			if (State<COMPUTING && !SteppedBack[UserID_Arg]) {
				// The first target (upper left) is used to detect a mirrored device. A touch there
				// that reads past the middle of the device range flips that axis for the rest of
				// the calibration and all later transforms. These flags are never cleared here
				// once set.
				if (State == CALIBRATION_UL && MaxPointX>DiamondTouchResX/2) InvertXAxis = true;
				if (State == CALIBRATION_UL && MaxPointY>DiamondTouchResY/2) InvertYAxis = true;
				int X = MaxPointX;
				if (InvertXAxis) X = DiamondTouchResX-MaxPointX;
				int Y = MaxPointY;
				if (InvertYAxis) Y = DiamondTouchResY-MaxPointY;
				// State indexes the point, so CalibrationPoint[1..9] follow the CALIBRATION_*
				// order. Touches read while State is NOT_CALIBRATED write slot 0.
				CalibrationPoint[State] = new Point(X, Y);
			}
		}
		IsUsed[UserID_Arg] = true;
	}

	protected Properties props = new Properties();

	protected void loadProperties() {
		// A classpath resource takes priority. Otherwise a file relative to the working directory
		// is read, and it is created with default values if it is absent.
		URL url = getClass().getResource("/properties/properties_diamondtouch");
		if (url == null) {
			try {
				File f = new File("properties/properties_diamondtouch");

				System.out.println("Using property file :"+f);
				if (f.exists()) {
					try (FileInputStream fis = new FileInputStream(f)) {
						props.load(fis);
					}
				} else {
					props.setProperty("Application.Name", "DiamondTouch");
					props.setProperty("Application.Version", "1.0");
					props.setProperty("Application.Build", "0001");
					FileOutputStream fos = new FileOutputStream(f);
					props.store(fos, "Values of the parameters of the application");
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try (InputStream InputStream1 = url.openStream()) {
				props.load(InputStream1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void init() throws Exception, UnsatisfiedLinkError {

		try {

			System.loadLibrary("dtio");
			System.loadLibrary("dtlib2");

			System.loadLibrary("jdt");

		} catch (Error e) {
				e.printStackTrace();
		}

		for (int i = 0; i < getMaxUsers(); i++)
		{
			mIsTouching[i] = false;
			LastTouchedTime[i] = 0;
			Dbl_Tap_State[i] = NOTHING_DETECTED;
			TapCount[i] = 0;
			CorrespondingEvents[i] = new Hashtable();
		}
		for (int i = 0; i < getMaxUsers(); i++) {
			IsUsed[i] = false;
		}

		// -- Set-up the array for colors depending on the user's ID
		UserColors[0] = Color.BLUE;
		UserColors[1] = Color.RED;
		UserColors[2] = Color.YELLOW;
		UserColors[3] = Color.GREEN;
		UserColors[4] = Color.PINK;
		UserColors[5] = Color.CYAN;
		UserColors[6] = Color.MAGENTA;
		UserColors[7] = Color.ORANGE;
		UserColors[8] = Color.GRAY;

		int ThresholdValue = 60;
		try {
			loadProperties();
			// A missing property makes parseInt throw. That skips every assignment after it, and
			// their defaults stay in place. DTBridgeParams.txt, read next, overrides any value it
			// names.
			ThresholdValue = Integer.parseInt(props.getProperty("DiamondTouch.THRESHOLD_VALUE"));
			FingerSize = Integer.parseInt(props.getProperty("DiamondTouch.FINGER_SIZE"));
			DoubleTapBetweenTapTime = Integer.parseInt(props.getProperty("DiamondTouch.DOUBLE_TAP_BETWEEN_TAP_TIME"));
			DoubleTapDistTolerance = Integer.parseInt(props.getProperty("DiamondTouch.DOUBLE_TAP_DIST_TOLERANCE"));
			DiamondTouchResX = Integer.parseInt(props.getProperty("DiamondTouch.DIAMONDTOUCH_RES_X"));
			DiamondTouchResY = Integer.parseInt(props.getProperty("DiamondTouch.DIAMONDTOUCH_RES_Y"));
			DoubleTapBetweenTapTime = Integer.parseInt(props.getProperty("DiamondTouch.DOUBLE_TAP_BETWEEN_TAP_TIME"));

			for (int i=0 ; i<UserColors.length ; i++) {
				// Needs USER_COLOR_0 to USER_COLOR_8. Each value holds three integers separated by
				// spaces or commas.
				StringTokenizer ST1 = new StringTokenizer(props.getProperty("DiamondTouch.USER_COLOR_"+i), " ,");
				UserColors[i] = new Color(Integer.parseInt(ST1.nextToken()),
						Integer.parseInt(ST1.nextToken()),
						Integer.parseInt(ST1.nextToken()));
			}

		} catch (Exception Exception1) {
			System.out.println("Cannot read the properties file.");
			Exception1.printStackTrace();
		}

		// -- Load the application parameters from a file
		try (FileReader  FileReader1 = new FileReader("DTBridgeParams.txt")) {
			BufferedReader BufferedReader1 = new BufferedReader(FileReader1);
			String Line = BufferedReader1.readLine();
			while (Line != null) {
				// Lines starting with // are comments. Keys are trimmed and upper-cased, so they
				// are case-insensitive. Values are only trimmed.
				if (!Line.startsWith("//")) {
					if (Line.indexOf("=")<0) {
						System.out.println("bad line in config file : no = in "+Line);
					} else {
						String Key = Line.substring(0,Line.indexOf("="));
						Key = Key.toUpperCase().trim();
						String Value = Line.substring(Line.indexOf("=")+1);
						Value = Value.trim();
						if (Key.equals("THRESHOLD_VALUE")) {
							ThresholdValue = Integer.parseInt(Value);
						} else if (Key.equals("FINGER_SIZE")) {
							FingerSize = Integer.parseInt(Value);
						} else if (Key.equals("DOUBLE_TAP_BETWEEN_TAP_TIME")) {
							DoubleTapBetweenTapTime = Integer.parseInt(Value);
						} else if (Key.equals("DOUBLE_TAP_SHORT_TAP_TIME")) {
							DoubleTapShortTapTime = Integer.parseInt(Value);
						} else if (Key.equals("DOUBLE_TAP_DIST_TOLERANCE")) {
							DoubleTapDistTolerance = Integer.parseInt(Value);
						} else  if (Key.equals("DIAMONDTOUCH_RES_X")) {
							DiamondTouchResX = Integer.parseInt(Value);
						} else  if (Key.equals("DIAMONDTOUCH_RES_Y")) {
							DiamondTouchResY = Integer.parseInt(Value);
						} else if (Key.equals("DOUBLE_TAP_BETWEEN_TAP_TIME")) {
							DoubleTapBetweenTapTime = Integer.parseInt(Value);
						} else if (Key.startsWith("USER_COLOR_")) {
							// An ID of 9 or more throws, which ends the parsing of the rest of the
							// file.
							int ID = Integer.parseInt(Key.substring("USER_COLOR_".length())) ;
							StringTokenizer ST1 = new StringTokenizer(Value, " ,");
							UserColors[ID] = new Color(Integer.parseInt(ST1.nextToken()),
									Integer.parseInt(ST1.nextToken()),
									Integer.parseInt(ST1.nextToken()));
						} else {
							System.out.println("Cannot understand line in param file : "+Line);
						}
					}
				}
				Line = BufferedReader1.readLine();
			}

		} catch (Exception Exception1) {
			System.out.println("Cannot read your DTBridgeParams.txt. Using Threshold = "+ThresholdValue);
			Exception1.printStackTrace();
		}

		long[] devid = DtlibDevice.getDeviceIds();
		boolean found = false;
		System.out.print("Available Devices: ");
		for (int k=0; k<devid.length; ++k) {
			// -- the first device whose status is not 2 is chosen
			System.out.println( " " + DtioDeviceId.toString( devid[k] ) );
			if (!found) {
				DtlibDevice1 = DtlibDevice.getDevice(devid[k]);
				// The first device whose status is not 2 is kept. If every device has status 2,
				// DtlibDevice1 is left as the last one tried, and an exception is still thrown.
				if (DtlibDevice1.getStatus() != 2) {
					found = true;
				}
			}    
		}
		if (!found) {
			System.out.println("DiamondTouch did not initialize: no device");
			throw new Exception("Sorry, DiamondTouch could't be initialized");
		}

		System.out.println("Chosen DiamondTouch : "+DtioDeviceId.toString( DtlibDevice1.getId() ));

		try {
			State = NOT_CALIBRATED;
			// State was just set to NOT_CALIBRATED, so this test is always true here.
			if (State != FAILED) {
				// -- Prepare the threads that asynchronously query information from the DT device
				// -- and call touch events on the fly
				ThreadList[0] =  new DTReader(0, DtlibDevice1, this);
			}
			ThreadList[0].start();
			// The one reader serves every user.
			Arrays.fill(ThreadList, ThreadList[0]);
		} catch (Exception Exception1) {
			Exception1.printStackTrace();
		}

		if (State == FAILED) throw new Exception("Sorry, DiamondTouch could't be initialized");
	}

	public void launch() {
		try {
			ThreadList[0].start();
		} catch (Exception Exception1) {
			Exception1.printStackTrace();
		}
	}

	public void loadCalibration() {
		File File1 = new File(CALIBRATION_FILE_NAME);
		try (FileInputStream FileInputStream1 = new FileInputStream(File1);
				ObjectInputStream ObjectInputStream1 = new ObjectInputStream(FileInputStream1)) {
			PerspectiveTransform1 = (PerspectiveTransform)
			(ObjectInputStream1.readObject());
			PerspectiveTransform2 = (PerspectiveTransform)
			(ObjectInputStream1.readObject());
			PerspectiveTransform3 = (PerspectiveTransform)
			(ObjectInputStream1.readObject());
			PerspectiveTransform4 = (PerspectiveTransform)
			(ObjectInputStream1.readObject());
			Boolean XAxis = (Boolean)(ObjectInputStream1.readObject());
			Boolean YAxis = (Boolean)(ObjectInputStream1.readObject());
			InvertXAxis = XAxis.booleanValue();
			InvertYAxis = YAxis.booleanValue();
			// Points are read in the same order calibrate() writes them. If any read fails, State
			// stays unchanged and the fields assigned so far keep their new values.
			for (int i=CALIBRATION_UL; i<=CALIBRATION_CC; i++) {
				CalibrationPoint[i] = (Point) (ObjectInputStream1.readObject());
			}
			// Loading a calibration file is the way to reach CALIBRATED without touching the
			// targets.
			State = CALIBRATED;
			for (int i=0; i<getMaxUsers(); i++) {
				UserState[i] = INACTIVE;
			}
		} catch (ClassNotFoundException ClassNotFoundException_Arg) {
			ClassNotFoundException_Arg.printStackTrace();
		} catch (IOException IOException_Arg) {
			IOException_Arg.printStackTrace();
		}
	}

	public void stop() {

		for(int i=0; i < getMaxUsers(); i++){
			if(ThreadList[i] != null){
				ThreadList[i].stopThread();
				ThreadList[i] = null;
			}
		}

		System.gc();
	}

	public void paint(Graphics Graphics_Arg) {
		Graphics_Arg.setColor(Color.black);
		Graphics_Arg.fillRect(0,0,getWidth(),getHeight());
		Graphics_Arg.setColor(Color.BLUE.darker());
		// -- Draw markers for the calibration place
		Graphics_Arg.fillRect(0, FingerSize, FingerSize, getHeight()-2*FingerSize);
		// Guide bars join the nine targets in a 3x3 grid. The edge bars are inset by FingerSize so
		// that they do not cover the corner squares.
		Graphics_Arg.fillRect((getWidth()-FingerSize)/2, FingerSize, FingerSize, getHeight()-2*FingerSize);
		Graphics_Arg.fillRect(getWidth()-FingerSize, FingerSize, FingerSize, getHeight()-2*FingerSize);
		Graphics_Arg.fillRect(FingerSize, 0, getWidth()-2*FingerSize, FingerSize);
		Graphics_Arg.fillRect(FingerSize, (getHeight()-FingerSize)/2, getWidth()-2*FingerSize, FingerSize);
		Graphics_Arg.fillRect(FingerSize, getHeight()-FingerSize, getWidth()-2*FingerSize, FingerSize);

		// -- Draw instructions
		Font Font1 = new Font("Helvetica", Font.BOLD, 32);
		Graphics_Arg.setFont(Font1);
		FontMetrics FontMetrics1 = Graphics_Arg.getFontMetrics();
		Graphics_Arg.setColor(Color.yellow);
		String String1 = "DiamondTouch Bridge v2.0 by Sam Example (C) Example Lab 2004";
		String String2 = "Press \"Esc\" to re-use the last working calibration";
		String String3 = "Touch one by one the red targets when they appear";
		String String4 = "Triple-tap to come back over a mis-calibrated point";
		Graphics_Arg.drawString(String1, (getWidth()-FontMetrics1.stringWidth(String1))/2, getHeight()/3);
		Graphics_Arg.drawString(String2, (getWidth()-FontMetrics1.stringWidth(String2))/2, 2*getHeight()/3);
		Graphics_Arg.drawString(String3, (getWidth()-FontMetrics1.stringWidth(String3))/2, 2*getHeight()/3+FontMetrics1.getHeight());
		Graphics_Arg.drawString(String4, (getWidth()-FontMetrics1.stringWidth(String4))/2, 2*getHeight()/3+2*FontMetrics1.getHeight());

		// -- Draw the calibration targets, the current one in red
		Graphics_Arg.setColor(Color.darkGray);

		if (State == CALIBRATION_UL) Graphics_Arg.setColor(Color.red);
		Graphics_Arg.fillRect(0, 0, FingerSize, FingerSize);
		if (State == CALIBRATION_UL) Graphics_Arg.setColor(Color.white);

		if (State == CALIBRATION_UC) Graphics_Arg.setColor(Color.red);
		Graphics_Arg.fillRect((getWidth()-FingerSize)/2, 0, FingerSize, FingerSize);
		if (State == CALIBRATION_UC) Graphics_Arg.setColor(Color.white);

		if (State == CALIBRATION_UR) Graphics_Arg.setColor(Color.red);
		Graphics_Arg.fillRect(getWidth()-FingerSize, 0, FingerSize, FingerSize);
		if (State == CALIBRATION_UR) Graphics_Arg.setColor(Color.white);

		if (State == CALIBRATION_CR) Graphics_Arg.setColor(Color.red);
		Graphics_Arg.fillRect(getWidth()-FingerSize, (getHeight()-FingerSize)/2, FingerSize, FingerSize);
		if (State == CALIBRATION_CR) Graphics_Arg.setColor(Color.white);

		if (State == CALIBRATION_BR) Graphics_Arg.setColor(Color.red);
		Graphics_Arg.fillRect(getWidth()-FingerSize, getHeight()-FingerSize, FingerSize, FingerSize);
		if (State == CALIBRATION_BR) Graphics_Arg.setColor(Color.white);

		if (State == CALIBRATION_BC) Graphics_Arg.setColor(Color.red);
		Graphics_Arg.fillRect((getWidth()-FingerSize)/2, getHeight()-FingerSize, FingerSize, FingerSize);
		if (State == CALIBRATION_BC) Graphics_Arg.setColor(Color.white);

		if (State == CALIBRATION_BL) Graphics_Arg.setColor(Color.red);
		Graphics_Arg.fillRect(0, getHeight()-FingerSize, FingerSize, FingerSize);
		if (State == CALIBRATION_BL) Graphics_Arg.setColor(Color.white);

		if (State == CALIBRATION_CL) Graphics_Arg.setColor(Color.red);
		Graphics_Arg.fillRect(0, (getHeight()-FingerSize)/2, FingerSize, FingerSize);
		if (State == CALIBRATION_CL) Graphics_Arg.setColor(Color.white);

		if (State == CALIBRATION_CC) Graphics_Arg.setColor(Color.red);
		Graphics_Arg.fillRect((getWidth()-FingerSize)/2, (getHeight()-FingerSize)/2, FingerSize, FingerSize);
		if (State == CALIBRATION_CC) Graphics_Arg.setColor(Color.white);
	}

	public void calibrate(int Width_Arg, int Height_Arg) {
		//  -- Start the calibration
		while (State != CALIBRATED && State != FAILED) {

			CalibrationPoint[0] = new Point(0,0);
			// -- calibration loop
			State = CALIBRATION_UL;
			repaint();
			while (State < COMPUTING) {
				try {
					Thread.sleep(50);
				} catch (Exception Exception1) {
					Exception1.printStackTrace();
				}
			}
			if (State == COMPUTING) {
				//---- Build one transformation per quadrant

				PerspectiveTransform1 = PerspectiveTransform.getQuadToQuad(
						(FingerSize/2), (FingerSize/2),
						(Width_Arg/2), (FingerSize/2),
						(Width_Arg/2), (Height_Arg/2),
						(FingerSize/2), (Height_Arg/2),
						CalibrationPoint[CALIBRATION_UL].getX(),
						CalibrationPoint[CALIBRATION_UL].getY(),
						CalibrationPoint[CALIBRATION_UC].getX(),
						CalibrationPoint[CALIBRATION_UC].getY(),
						CalibrationPoint[CALIBRATION_CC].getX(),
						CalibrationPoint[CALIBRATION_CC].getY(),
						CalibrationPoint[CALIBRATION_CL].getX(),
						CalibrationPoint[CALIBRATION_CL].getY());

				PerspectiveTransform2 = PerspectiveTransform.getQuadToQuad(
						(Width_Arg/2), (FingerSize/2),
						(Width_Arg-FingerSize/2), (FingerSize/2),
						(Width_Arg-FingerSize/2), (Height_Arg/2),
						(Width_Arg/2), (Height_Arg/2),
						CalibrationPoint[CALIBRATION_UC].getX(),
						CalibrationPoint[CALIBRATION_UC].getY(),
						CalibrationPoint[CALIBRATION_UR].getX(),
						CalibrationPoint[CALIBRATION_UR].getY(),
						CalibrationPoint[CALIBRATION_CR].getX(),
						CalibrationPoint[CALIBRATION_CR].getY(),
						CalibrationPoint[CALIBRATION_CC].getX(),
						CalibrationPoint[CALIBRATION_CC].getY());

				PerspectiveTransform3 = PerspectiveTransform.getQuadToQuad(
						(Width_Arg/2), (Height_Arg/2),
						(Width_Arg-FingerSize/2), (Height_Arg/2),
						(Width_Arg-FingerSize/2), (Height_Arg-FingerSize/2),
						(Width_Arg/2), (Height_Arg-FingerSize/2),
						CalibrationPoint[CALIBRATION_CC].getX(),
						CalibrationPoint[CALIBRATION_CC].getY(),
						CalibrationPoint[CALIBRATION_CR].getX(),
						CalibrationPoint[CALIBRATION_CR].getY(),
						CalibrationPoint[CALIBRATION_BR].getX(),
						CalibrationPoint[CALIBRATION_BR].getY(),
						CalibrationPoint[CALIBRATION_BC].getX(),
						CalibrationPoint[CALIBRATION_BC].getY());


				PerspectiveTransform4 = PerspectiveTransform.getQuadToQuad(
						(FingerSize/2), (Height_Arg/2),
						(Width_Arg/2), (Height_Arg/2),
						(Width_Arg/2), (Height_Arg-FingerSize/2),
						(FingerSize/2), (Height_Arg-FingerSize/2),
						CalibrationPoint[CALIBRATION_CL].getX(),
						CalibrationPoint[CALIBRATION_CL].getY(),
						CalibrationPoint[CALIBRATION_CC].getX(),
						CalibrationPoint[CALIBRATION_CC].getY(),
						CalibrationPoint[CALIBRATION_BC].getX(),
						CalibrationPoint[CALIBRATION_BC].getY(),
						CalibrationPoint[CALIBRATION_BL].getX(),
						CalibrationPoint[CALIBRATION_BL].getY());


				// -- Check the transform is invertible on the DiamondTouch surface, else recalibrate

				try {
					// Inverting a sample point forces each transform to be inverted. A singular
					// quad throws here, and the calibration is restarted from the first target.
					Point ScreenPoint = new Point();
					PerspectiveTransform1.inverseTransform(new Point(10,10), ScreenPoint);
					PerspectiveTransform2.inverseTransform(new Point(10,10), ScreenPoint);
					PerspectiveTransform3.inverseTransform(new Point(10,10), ScreenPoint);
					PerspectiveTransform4.inverseTransform(new Point(10,10), ScreenPoint);

					// -- Save it in a file for future user
					try {
						ObjectOutput ObjectOutput1 = new ObjectOutputStream(
								new FileOutputStream(CALIBRATION_FILE_NAME));
						// Write order must match the read order in loadCalibration(): four
						// transforms, X flag, Y flag, then points 1 to 9.
						ObjectOutput1.writeObject(PerspectiveTransform1);
						ObjectOutput1.writeObject(PerspectiveTransform2);
						ObjectOutput1.writeObject(PerspectiveTransform3);
						ObjectOutput1.writeObject(PerspectiveTransform4);
						ObjectOutput1.writeObject(new Boolean(InvertXAxis));
						ObjectOutput1.writeObject(new Boolean(InvertYAxis));
						for (int i=CALIBRATION_UL; i<=CALIBRATION_CC; i++) {
							ObjectOutput1.writeObject(CalibrationPoint[i]);
						}
						ObjectOutput1.close();
					} catch (IOException IOException_Arg) {
						IOException_Arg.printStackTrace();
					}
					State = CALIBRATED;
					// CALIBRATED has the same value as INACTIVE, so every user is ready for a
					// fresh press.
					for (int i=0; i<UserState.length; i++) UserState[i] = CALIBRATED;
				} catch (NoninvertibleTransformException
						NoninvertibleTransformException_Arg) {
					System.err.println("***ERROR*** A  transformation matrix crashed -> recalibrate");
					State = CALIBRATION_UL;
				}
			}
		}
	}
	
	/**
	 * Touch listener notified of touch events.
	 * {@link TouchListener}
	 */
	TouchListener mTouchListener;
	
	/**
	 * Register your touchlistener here to be notified of touch events
	 * {@link TouchListener}
	 */
	public void registerTouchListener(TouchListener listener)
	{
		mTouchListener = listener;
	}
	
	/**
	 * Simpler path for a registered TouchListener: a frame whose getTouch() is 3 counts as a
	 * touch, anything else as no touch. touchReleased fires only on the first non-touch frame
	 * after a touch, so repeated empty frames report one release. Nothing happens while no
	 * listener is registered.
	 */
	public synchronized void touch(int userID, DtlibInputTframe dttf){
		if(mTouchListener != null)
		{	
			if(dttf.getTouch() == 3)
			{
				mTouchListener.touchDetected(userID, dttf);
				mIsTouching[userID] = true;
			}
			else
			{
				if (mIsTouching[userID]){
					mTouchListener.touchReleased(userID, dttf);		
				}
					
				mIsTouching[userID] = false;
			}
		}
	}
	
	public static void queueMouseEvent(int userID, DtlibInputTframe dttf){
		if(ThreadList[userID] != null){
			ThreadList[userID].queueMouseEvent(dttf);
		}
	}

	public static void setAutoMouseEmulation(int user, boolean value){
		if(ThreadList[user] != null){
			ThreadList[user].setAutoMouseEmulation(user, value);
		}
	}
	
}
