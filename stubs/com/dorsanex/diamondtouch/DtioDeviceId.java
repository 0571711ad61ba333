package com.dorsanex.diamondtouch;

// STAND-IN for the DiamondTouch driver's device id helper (a device: it is not rebuilt here).

public class DtioDeviceId {

	/**
	 * @return a readable name for the stand-in device of this id
	 */
	public static String toString(long Id_Arg) {
		return "replay #"+Id_Arg+" of "+System.getProperty("dtlib.frames");
	}
}
