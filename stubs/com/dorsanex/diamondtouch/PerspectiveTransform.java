package com.dorsanex.diamondtouch;

// STAND-IN for JAI's PerspectiveTransform (javax.media.jai), whose jar no registry here serves:
// a projective transform of the plane as a 3x3 homogeneous matrix, with only the members the
// bridge calls.

import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.Serializable;

public class PerspectiveTransform implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The matrix, row by row */
	private double[] M;

	private PerspectiveTransform(double[] M_Arg) {
		M = M_Arg;
	}

	/**
	 * @return the matrix that maps the unit square (0,0) (1,0) (1,1) (0,1) onto the quadrilateral
	 */
	private static double[] squareToQuad(double x0, double y0, double x1, double y1,
			double x2, double y2, double x3, double y3) {
		double dx1 = x1-x2, dx2 = x3-x2, dx3 = x0-x1+x2-x3;
		double dy1 = y1-y2, dy2 = y3-y2, dy3 = y0-y1+y2-y3;
		double Den = dx1*dy2 - dx2*dy1;
		double g = (dx3*dy2 - dx2*dy3)/Den;
		double h = (dx1*dy3 - dx3*dy1)/Den;
		return new double[] {x1-x0+g*x1, x3-x0+h*x3, x0,
				y1-y0+g*y1, y3-y0+h*y3, y0,
				g, h, 1};
	}

	/**
	 * @return the adjugate of a 3x3 matrix: its inverse times its determinant
	 */
	private static double[] adjugate(double[] A) {
		return new double[] {A[4]*A[8]-A[5]*A[7], A[2]*A[7]-A[1]*A[8], A[1]*A[5]-A[2]*A[4],
				A[5]*A[6]-A[3]*A[8], A[0]*A[8]-A[2]*A[6], A[2]*A[3]-A[0]*A[5],
				A[3]*A[7]-A[4]*A[6], A[1]*A[6]-A[0]*A[7], A[0]*A[4]-A[1]*A[3]};
	}

	/**
	 * @return the transform that maps the quadrilateral (x0,y0)...(x3,y3) onto
	 * (x0p,y0p)...(x3p,y3p), each corner onto its partner
	 */
	public static PerspectiveTransform getQuadToQuad(double x0, double y0, double x1, double y1,
			double x2, double y2, double x3, double y3,
			double x0p, double y0p, double x1p, double y1p,
			double x2p, double y2p, double x3p, double y3p) {
		// A projective matrix only matters up to its scale, so the adjugate serves as the inverse.
		double[] A = squareToQuad(x0p, y0p, x1p, y1p, x2p, y2p, x3p, y3p);
		double[] B = adjugate(squareToQuad(x0, y0, x1, y1, x2, y2, x3, y3));
		double[] C = new double[9];
		for (int i=0; i<3; i++) {
			for (int j=0; j<3; j++) {
				C[3*i+j] = A[3*i]*B[j] + A[3*i+1]*B[3+j] + A[3*i+2]*B[6+j];
			}
		}
		return new PerspectiveTransform(C);
	}

	/**
	 * Maps a point of the destination quadrilateral back into the source one.
	 * @throws NoninvertibleTransformException when the matrix is singular (or not a number), as
	 * when the destination corners coincide or line up
	 */
	public Point2D inverseTransform(Point2D ptSrc, Point2D ptDst)
	throws NoninvertibleTransformException {
		double[] I = adjugate(M);
		double Det = M[0]*I[0] + M[1]*I[3] + M[2]*I[6];
		// The determinant is measured against the product of the row lengths, its largest value.
		double Scale = 1;
		for (int i=0; i<3; i++) {
			Scale *= Math.sqrt(M[3*i]*M[3*i] + M[3*i+1]*M[3*i+1] + M[3*i+2]*M[3*i+2]);
		}
		if (!(Math.abs(Det) > 1e-10*Scale)) {
			throw new NoninvertibleTransformException("singular perspective transform");
		}
		double X = ptSrc.getX(), Y = ptSrc.getY();
		double W = I[6]*X + I[7]*Y + I[8];
		// A null ptDst throws a NullPointerException here in this stub, unlike JAI, which
		// allocates a new Point2D to hold the result.
		ptDst.setLocation((I[0]*X + I[1]*Y + I[2])/W, (I[3]*X + I[4]*Y + I[5])/W);
		return ptDst;
	}
}
