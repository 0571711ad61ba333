package com.dorsanex.diamondtouch;

// STAND-IN for the DiamondTouch driver's input frame (a device: it is not rebuilt here): one frame
// of one user, as replayed by the stand-in DtlibDevice, in device units.

public class DtlibInputTframe {

	private int UserId, Touch, X, Y, X1, Y1, X2, Y2, PointCount;

	/**
	 * @param Touch_Arg 3 while the user touches the table
	 * @param X_Arg the maximum point
	 * @param X1_Arg the bounding box corners, X1_Arg to Y2_Arg
	 * @param PointCount_Arg the number of touch points
	 */
	public DtlibInputTframe(int UserId_Arg, int Touch_Arg, int X_Arg, int Y_Arg,
			int X1_Arg, int Y1_Arg, int X2_Arg, int Y2_Arg, int PointCount_Arg) {
		UserId = UserId_Arg;
		Touch = Touch_Arg;
		X = X_Arg;
		Y = Y_Arg;
		X1 = X1_Arg;
		Y1 = Y1_Arg;
		X2 = X2_Arg;
		Y2 = Y2_Arg;
		PointCount = PointCount_Arg;
	}

	public int getUserId() { return UserId; }
	public int getTouch() { return Touch; }
	public int getX() { return X; }
	public int getY() { return Y; }
	public int getX1() { return X1; }
	public int getY1() { return Y1; }
	public int getX2() { return X2; }
	public int getY2() { return Y2; }
	public int getPointCount() { return PointCount; }
}
