package com.dorsanex.diamondtouch;

// STAND-IN for the DiamondTouch driver's device class (a device: it is not rebuilt here).
// It replays touch frames from the text file named by the system property dtlib.frames, one frame a
// line: delay_ms user touch x y x1 y1 x2 y2 points, in device units. Blank lines and lines
// starting with # are skipped. With the property unset there is no device.

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class DtlibDevice {

	private long Id;

	/** The replayed file; null when it cannot be opened */
	private BufferedReader FrameReader = null;

	private boolean ApplyTransform = false;

	/**
	 * @return one device when dtlib.frames names a frames file, none otherwise
	 */
	public static long[] getDeviceIds() {
		if (System.getProperty("dtlib.frames") == null) return new long[0];
		return new long[] {1};
	}

	public static DtlibDevice getDevice(long Id_Arg) {
		return new DtlibDevice(Id_Arg);
	}

	private DtlibDevice(long Id_Arg) {
		Id = Id_Arg;
		try {
			FrameReader = new BufferedReader(new FileReader(System.getProperty("dtlib.frames")));
		} catch (IOException IOException_Arg) {
			System.out.println("Cannot open the frames file: "+IOException_Arg.getMessage());
		}
	}

	/**
	 * @return 2 (not usable) when the frames file cannot be opened, 0 otherwise
	 */
	public int getStatus() {
		return (FrameReader == null) ? 2 : 0;
	}

	public long getId() {
		return Id;
	}

	public void setApplyTransform(boolean ApplyTransform_Arg) {
		ApplyTransform = ApplyTransform_Arg;
	}

	public boolean getApplyTransform() {
		return ApplyTransform;
	}

	/**
	 * Waits the delay of the next frame of the file, then returns it.
	 * @return the next frame, or null at the end of the file, on a bad line or when interrupted
	 */
	public DtlibInputTframe readFrame() {
		try {
			String Line = FrameReader.readLine();
			while (Line != null && (Line.trim().length() == 0 || Line.trim().startsWith("#"))) {
				Line = FrameReader.readLine();
			}
			if (Line == null) return null;
			StringTokenizer ST1 = new StringTokenizer(Line);
			int[] Values = new int[10];
			for (int i=0; i<Values.length; i++) {
				Values[i] = Integer.parseInt(ST1.nextToken());
			}
			Thread.sleep(Values[0]);
			return new DtlibInputTframe(Values[1], Values[2], Values[3], Values[4],
					Values[5], Values[6], Values[7], Values[8], Values[9]);
		} catch (InterruptedException InterruptedException_Arg) {
			return null;
		} catch (Exception Exception_Arg) {
			System.out.println("Cannot read the frames file: "+Exception_Arg);
			return null;
		}
	}
}
