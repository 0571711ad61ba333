package com.dorsanex.diamondtouch;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
   This class is extended beyond a JDesktopPane.  It was implemented to add in mouse/touch handling,
   and some extra drawing features.

   The class is a subclass of javax.swing.JDesktopPane.  To handle mouse/touch events, a
   MouseListener and MouseMotionListener are added to the panel.  Methods within these listeners act
   as the interface between mouse events and touch events.

   The redispatch feature finds the component under a mouse/touch action and passes the event
   on to it.  A pressed component is owned by the touching user until the touch is released, and
   drags of that user are kept on the owned component.

   The class also handles many drawing features.  One drawing feature is borders around
   touched components (color is based on the user ID).  In addition, every driven point
   creates another part of the curve in that user's color.  Rectangles that indicate
   the bounding box of a touch, circles for two-finger touches, and the history
   of previously drawn curves are all integrated into this drawing feature.  All of this
   drawing is managed through a set of data structures that are manipulated through
   mouse and touch events.

   Class data includes OwnedComponents - components within desktop pane owned by a user of {@link com.dorsanex.diamondtouch.DiamondTouch}.

   <p>
   Class methods include:
   <li>redispatchMouseEvent
   <li>processMousePressed
   <li>processMouseDragged
   <li>processMouseReleased
   <li>paint
   <li>paintCurve
   <p>
 */
public class SuperDesktopPane extends JDesktopPane {

    /** array of components (size of number of users) that have borders & drawing in {@link com.dorsanex.diamondtouch.DiamondTouch} for touch events */
    protected Component[] OwnedComponents = new Component[DiamondTouch.getMaxUsers()]; // User-owned components for handling touch events

    /** Array of old borders for user touch events */
    protected Border[] OldBorders = new Border[DiamondTouch.getMaxUsers()]; // Borders of User-owned components for handling touch events

    /** Array of curves, array index corresponds to user number */
    protected Vector[] PointList = null;

    /** Array of curve stroke sizes, array index corresponds to user number */
    protected Vector[] CurveSizes = null;

    /** Elements of OldStokeList are Vectors of old curves */
    protected Vector OldStokeList = new Vector();

    /** Elements of OldCurveSizeList are Vectors of curveSizes corresponding to OldStokeList */
    protected Vector OldCurveSizeList = new Vector();

    /** This array holds the users' bounding boxes for fingers */
    protected Rectangle[] BoundingRectangles = null;

    /** This array holds the users' points that will be drawn into circles */
    protected Ellipse2D.Float[] FingerCircles = null;

    protected DiamondTouch DiamondTouch1 = null;

    /**
     *  Construction of a {@link com.dorsanex.diamondtouch.SuperDesktopPane}.  Set up all the Mouse and Mouse Motion
     *  listeners as well as initialize all the data structures for displaying user
     *  bounding boxes and touch points.
     */
    public SuperDesktopPane(DiamondTouch diamondTouch) {

	// The constructor only stores this reference; the drawing code calls the static DiamondTouch
	// methods.
	DiamondTouch1 = diamondTouch;
	// Init user-specific fields
	BoundingRectangles = new Rectangle[DiamondTouch.getMaxUsers()+1];
	FingerCircles = new Ellipse2D.Float[DiamondTouch.getMaxUsers()+1];
	// Indexed by user ID. A null entry means that user has no curve yet, and processMouseDragged
	// then shows a bounding box instead of adding points.
	PointList = new Vector[DiamondTouch.getMaxUsers() + 1]; // holds curve point lists
	CurveSizes = new Vector[DiamondTouch.getMaxUsers() + 1]; // stroke sizes of the curves
	// A null rectangle or circle means paint draws no overlay for that user.
	for (int i=0; i<DiamondTouch.getMaxUsers()+1; i++)
	{
	    BoundingRectangles[i] = null;
	    FingerCircles[i] = null;
	}

	// attach this MouseListener to this desktop pane
        addMouseListener(new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent event) {
		    // Every handler casts to TouchEvent, so only TouchEvents may reach these listeners.
		    processMousePressed(event);
		}

		@Override
		public void mouseReleased(MouseEvent event) {
		    processMouseReleased(event);
		}
	    });

        addMouseMotionListener(new MouseMotionAdapter() {
		@Override
		public void mouseDragged(MouseEvent event) {
		    processMouseDragged(event);
		}
	    });

    }

    /**
     *  Given a mouse/touch event, find out which component of the desktop
     *  it corresponds to and redispatch to that component.
     */
    protected synchronized void redispatchMouseEvent(MouseEvent event) {

        // Find out exactly which component to pass along the event to
        Point point = SwingUtilities.convertPoint(this, event.getX(), event.getY(), this);
        Component c = SwingUtilities.getDeepestComponentAt(this, point.x, point.y);

        // Climb from the widget under the point to its enclosing internal frame, so the whole
        // frame takes the border and the ownership.
        JInternalFrame jc = (JInternalFrame)SwingUtilities.getAncestorOfClass(JInternalFrame.class, c);
        if(jc != null) {
            c = jc;
        }
        // An iconified frame is shown as a JDesktopIcon, so it gets the same treatment.
        JInternalFrame.JDesktopIcon ic = (JInternalFrame.JDesktopIcon)SwingUtilities.getAncestorOfClass(JInternalFrame.JDesktopIcon.class, c);
        if(ic != null) {
            c = ic;
        }
	if(event.getID() == MouseEvent.MOUSE_PRESSED) {
	    System.out.println("\n\npress Component1 = " + c);
	}
	// HERE we confine one touch per user to one component at all times
	if (event instanceof TouchEvent && c instanceof JComponent && event.getID() == MouseEvent.MOUSE_PRESSED ) // TouchEvents only
	{
	    TouchEvent touchEvent = (TouchEvent)event;

	    // adding in the color border in the user's DiamondTouch color
	    // if there was already an old border...resize the component so the new 10 pixel border fits around it
	    OldBorders[touchEvent.getUserId()] = ((JComponent)c).getBorder();
	    if (OldBorders[touchEvent.getUserId()] != null)
	    {
		// Grow the component by the extra border thickness so its content area keeps its size.
		// With an old inset of 2 on every side, each delta is 8: a 200x100 frame at (50,50)
		// becomes 216x116 at (42,42).
		int dTop = 10-OldBorders[touchEvent.getUserId()].getBorderInsets(null).top;
		int dBottom = 10-OldBorders[touchEvent.getUserId()].getBorderInsets(null).bottom;
		int dLeft = 10-OldBorders[touchEvent.getUserId()].getBorderInsets(null).left;
		int dRight = 10-OldBorders[touchEvent.getUserId()].getBorderInsets(null).right;

		int X = ((JComponent)c).getLocation().x;
		int Y = ((JComponent)c).getLocation().y;
		int Width = ((JComponent)c).getWidth();
		int Height = ((JComponent)c).getHeight();

		((JComponent)c).setSize(Width+dLeft+dRight, Height+dTop+dBottom);
		((JComponent)c).setLocation(X-dLeft, Y-dTop);
	    }
	    ((JComponent)c).setBorder(BorderFactory.createLineBorder(DiamondTouch.getColor(touchEvent.getUserId()), 10));

	    ((JComponent)c).validate();
	    // A component another user holds passes to this user with the border it had before it was
	    // held, so that only this user's release restores it.
	    for (int i=0; i<OwnedComponents.length; i++)
	    {
		if (OwnedComponents[i] == c)
		{
		    OldBorders[touchEvent.getUserId()] = OldBorders[i];
		    OwnedComponents[i] = null;
		}
	    }
	    // From now until this user's release, this user's drags are sent to this component.
	    OwnedComponents[touchEvent.getUserId()] = c;
	    // The press itself goes to the innermost component under the point after the relayout, not
	    // to the frame that took the border.
	    c = SwingUtilities.getDeepestComponentAt(this, point.x, point.y);
	    System.out.println("    real Component1 = " + c);
	}
	else if (event instanceof TouchEvent && event.getID() == MouseEvent.MOUSE_RELEASED &&
		 OwnedComponents[((TouchEvent)event).getUserId()] != null)
	{
	    TouchEvent touchEvent = (TouchEvent)event;
	    // The release branch runs only while the user owns a component. Ownership is cleared
	    // before the component is restored.
	    c = OwnedComponents[touchEvent.getUserId()];
	    OwnedComponents[touchEvent.getUserId()] = null;
	    getDesktopManager().endDraggingFrame((JComponent)c);
	    // if there was an old border...restore that size
	    if (OldBorders[touchEvent.getUserId()] != null)
	    {
		// Reverse of the press deltas: an old inset of 2 gives -8, so 216x116 at (42,42) returns
		// to 200x100 at (50,50). This holds only if the size was not changed while owned.
		int dTop = OldBorders[touchEvent.getUserId()].getBorderInsets(null).top-10;
		int dBottom = OldBorders[touchEvent.getUserId()].getBorderInsets(null).bottom-10;
		int dLeft = OldBorders[touchEvent.getUserId()].getBorderInsets(null).left-10;
		int dRight = OldBorders[touchEvent.getUserId()].getBorderInsets(null).right-10;

		int X = ((JComponent)c).getLocation().x;
		int Y = ((JComponent)c).getLocation().y;
		int Width = ((JComponent)c).getWidth();
		int Height = ((JComponent)c).getHeight();

		((JComponent)c).setSize(Width+dLeft+dRight, Height+dTop+dBottom);
		((JComponent)c).setLocation(X-dLeft, Y-dTop);
	    }
	    ((JComponent)c).setBorder(OldBorders[touchEvent.getUserId()]); // remove motion borders
	    // Cleared so the next press saves the border the component has at that time.
	    OldBorders[touchEvent.getUserId()] = null;
	    ((JComponent)c).validate();
	    // After restoring, the release is dispatched to whatever lies under the point, not
	    // necessarily to the owned component.
	    c = SwingUtilities.getDeepestComponentAt(this, point.x, point.y);
	}
	else if (event instanceof TouchEvent && event.getID() == MouseEvent.MOUSE_DRAGGED 
		 && OwnedComponents[((TouchEvent)event).getUserId()] != null && (c instanceof JComponent))
	{
	    // If the event goes outside of the JComponent (and in JDesktopPane), we still want to keep control over it
	    TouchEvent touchEvent = (TouchEvent)event;
	    // The drag goes to the owned component even after the touch leaves it, as long as the
	    // point is over some JComponent.
	    c = OwnedComponents[touchEvent.getUserId()];
	    getDesktopManager().beginDraggingFrame((JComponent)c);
	}

        // Move the event into the coordinates of c and make c its source
        Point convertedPoint = SwingUtilities.convertPoint(this,
                                       new Point(event.getX(), event.getY()), c);
	// translatePoint and setSource change this event object itself, so the caller sees c's
	// coordinates and source afterwards.
	event.translatePoint(convertedPoint.x - event.getX(), convertedPoint.y - event.getY());
	event.setSource(c);
        c.dispatchEvent(event);

    }

    /**
       This method responds to mouse press events which are passed from 'touch' events.  It handles
       two-finger touches by creating new ellipses, it assigns new points to particular array fields, and it
       sets up all the necessary information for drawing a new curve.  It calls the repaint method to
       get everything repainted.
       @param event Event caught from mouse listener.
    */
    protected void processMousePressed(MouseEvent event) {
	// Precondition: the event is a TouchEvent with its bounding box set, and with its reference
	// point set when there are two touch points.
	TouchEvent touchEvent = (TouchEvent)event;
	int userID = touchEvent.getUserId();
	// two fingers
	if (touchEvent.getTouchPointCount() == 2)
	{
	    Point Center = new Point(touchEvent.getReferencePoint().x,
				     touchEvent.getReferencePoint().y);
	    int Width = Math.abs(touchEvent.getReferencePoint().x - touchEvent.getX());
	    int Height = Math.abs(touchEvent.getReferencePoint().y - touchEvent.getY());
	    // The ellipse is centred on the reference point, with radii equal to the distance to the
	    // event point on each axis. Reference (100,100) and event (130,80) give the ellipse
	    // (70,80,60,40).
	    FingerCircles[userID] = new Ellipse2D.Float(Center.x-Width, Center.y-Height, 2*Width, 2*Height);
	}
	else if (PointList[userID] != null) // there are old points saved in here
	{
	    // The current curve is moved into the history of old curves
	    // and a new curve is started at the pressed point.
	    OldStokeList.add(PointList[userID]);
	    // History points and sizes are appended together so paint can pair them by index.
	    PointList[userID] = new Vector();
	    OldCurveSizeList.add(CurveSizes[userID]);
	    CurveSizes[userID] = new Vector();
	    PointList[userID].add(new Point(event.getX(), event.getY()));
	    // Stroke size is 10% of the bounding-box diagonal: a 30x40 box has a diagonal of 50,
	    // giving 5.0.
	    Double diag = new Double(0.1*Math.sqrt(touchEvent.getBoundingBox().getWidth()*touchEvent.getBoundingBox().getWidth() + touchEvent.getBoundingBox().getHeight()*touchEvent.getBoundingBox().getHeight()));
	    CurveSizes[userID].add(diag);
	    repaint();
	}
	else // create it!
	{
	    PointList[userID] = new Vector();
	    CurveSizes[userID] = new Vector();
	    PointList[userID].add(new Point(event.getX(), event.getY())); // all curves begin here anyway
	    // On a user's first curve the value is squared, so 5.0 becomes 25.0. paintCurve reads
	    // sizes only from index 3, so this first entry never sets a drawn width.
	    double diagDouble = 0.1*Math.sqrt(touchEvent.getBoundingBox().getWidth()*touchEvent.getBoundingBox().getWidth() + touchEvent.getBoundingBox().getHeight()*touchEvent.getBoundingBox().getHeight());
	    diagDouble = diagDouble*diagDouble;
	    CurveSizes[userID].add(new Double(diagDouble));
	    repaint();
	}
    }

     /**
       This method responds to mouse drag events which are passed from 'touch' events.  It handles
       two-finger touches by creating new ellipses, it assigns new points to particular array fields, and it
       sets up all the necessary information for drawing a new curve.  It calls the repaint method to
       get everything repainted.

       <p>
       Bounding rectangle creation is done in the following way:
       <li>Bounding rectangle is created if the touch bounding box is 3 finger sizes or more wide or high, OR
       <li>if the user has no curve started
       <li>otherwise the point is added to the user's curve
       <p>
       @param event Event caught from mouse listener.
     */
    protected void processMouseDragged(MouseEvent event) {
	TouchEvent touchEvent = (TouchEvent)event;
	int userID = touchEvent.getUserId();
	// Reset on every drag, so the rectangle shows only while the current drag qualifies. A finger
	// circle is not reset here; it stays until release.
	BoundingRectangles[userID] = null;
	// a user has two fingers down
	if (touchEvent.getTouchPointCount() == 2)
	{
	    Point Center = new Point(touchEvent.getReferencePoint().x,
				     touchEvent.getReferencePoint().y);
	    int Width = Math.abs(touchEvent.getReferencePoint().x - touchEvent.getX());
	    int Height = Math.abs(touchEvent.getReferencePoint().y - touchEvent.getY());
	    FingerCircles[userID] = new Ellipse2D.Float(Center.x-Width, Center.y-Height, 2*Width, 2*Height);
	}
	/* Here it is:
	   - large (create bounding box and move it around)
	   - small (continue drawing)
	   - no curve started (bounding box, no extension of vector)
	*/
	if (!(touchEvent.getBoundingBox().getWidth() < 3*DiamondTouch.getFingerSize()) || !(touchEvent.getBoundingBox().getHeight() < 3*DiamondTouch.getFingerSize()) || PointList[userID] == null)
	{
	    // Shown when the box is at least 3 finger sizes in either dimension, or when no curve
	    // exists. With a finger size of 10, a 35x12 box is shown, while a 20x20 box adds a point.
	    BoundingRectangles[userID] = touchEvent.getBoundingBox();
	    repaint();
	}
	else
	{
	    // Each point gets a matching size, keeping PointList and CurveSizes the same length.
	    // paintCurve reads the size at each point's index.
	    PointList[userID].add(new Point(event.getX(), event.getY()));
	    Double diag = new Double(0.1*Math.sqrt(touchEvent.getBoundingBox().getWidth()*touchEvent.getBoundingBox().getWidth() + touchEvent.getBoundingBox().getHeight()*touchEvent.getBoundingBox().getHeight()));
	    CurveSizes[userID].add(diag);
	    repaint();
	}
    }

    /**
       This method handles mouse release events. The class data structures are
       changed in order to prepare for future drawings.  The repaint method is called
       in order to erase our prev visual indications of bounding boxes and ellipses.
       @param event Event caught from mouse listener.
    */
    protected void processMouseReleased(MouseEvent event) {
	TouchEvent touchEvent = (TouchEvent)event;
	int userID = touchEvent.getUserId();
	// Only the overlays are cleared; the curve stays current until the next press moves it into
	// the history.
	BoundingRectangles[userID] = null;
	FingerCircles[userID] = null;
	repaint();
    }

    /**
       This Swing paint method turns the background white, draws in the users' curves,
       bounding rectangles and finger circles, and the old curves.  The mechanism for calling
       the {@link com.dorsanex.diamondtouch.SuperDesktopPane#paintCurve}, which draws the curves,
       is also in here.
       @param g Specifies the graphics context to use within this Swing Object.
    */
    @Override
    public void paint(Graphics g) {
	// Fill in a white background
	Graphics2D g2 = (Graphics2D) g;
	g2.setColor(Color.white);
	// paint does not call super.paint, so this fill is the only background. paintChildren at the
	// end draws the frames over the strokes.
	g2.fillRect(0,0,this.getWidth(), this.getHeight());

	// do new drawing
	for (int i=0; i<DiamondTouch.getMaxUsers()+1; i++)
	{
	    Color col = DiamondTouch.getColor(i);
	    Vector possPoints = PointList[i];
	    Vector possSizes = CurveSizes[i];

	    // Curve points are always sent to paintCurve
	    if (possPoints != null)
		paintCurve(possPoints, possSizes, g2, i);
	    // Only draw border rects when touching objects
	    if (BoundingRectangles[i] != null)
	    {
		// Cache old stroke
		Stroke oldStroke = g2.getStroke();
		g2.setStroke(new BasicStroke(2.5f));
		// now draw a colored outline of the rectangle we touched
		g2.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 128));
		// The outline is drawn at alpha 128, then the alpha 64 fill is painted over it.
		g2.draw(BoundingRectangles[i]);
		// fill in bounding rectangle with color here
		g2.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 64));
		g2.fill(BoundingRectangles[i]);
		g2.setStroke(oldStroke);
	    }
	    // only two finger touches
	    if (FingerCircles[i] != null)
	    {
		g2.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 255));
		g2.fill(FingerCircles[i]);
	    }
	}
	// do old drawing
	for (int i=0; i<OldStokeList.size(); i++)
	{
	    // Old curves are drawn in black after the current ones, so they paint over them.
	    Vector oldPoints = (Vector)OldStokeList.elementAt(i);
	    Vector oldSizes = (Vector)OldCurveSizeList.elementAt(i);
	    paintCurve(oldPoints, oldSizes, g2, -1);
	}

	// Paint in all children components
	super.paintChildren(g2);
    }


    /**
       This is a laundry-list method for drawing in a smooth curve through
       some set of points (representing a line in the canvas).
       @param pointList A vector of all the sequential points describing this curve
       @param curveSizeList Stroke sizes for the curve segments
       @param g2 A graphics object used to draw into this component.
       @param userID ID of user for association with color, negative for old curves
     */
    public void paintCurve(Vector pointList, Vector curveSizeList, Graphics2D g2, int userID)
    {
	// A negative userID selects black for history curves.
	Color col = Color.BLACK;
	// if old list...give default draw color
	if (userID >= 0)
	{
	    col = DiamondTouch.getColor(userID);
	}

	// drawn curves are made out of:
	// - two points (a straight line)
	// - three points (two curve segments)
	// - four or more points (curve segments through all points)
	CubicCurve2D.Float curve = null;
	// Cache old stroke
	Stroke oldStroke = g2.getStroke();
	RenderingHints MyQualityHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
							       RenderingHints.VALUE_ANTIALIAS_ON);
	// setRenderingHints replaces all hints, so the full set is saved and restored at the end.
	RenderingHints oldHints = g2.getRenderingHints();

	// draw lines along the points of the vectorList
	g2.setStroke(new BasicStroke(5f));
	g2.setRenderingHints(MyQualityHints);

	// Draw a line ...
	if (pointList.size() == 2)
	{
	    // Lists of 0 or 1 points match no branch and draw nothing. Two- and three-point curves
	    // always use the fixed width of 5.
	    g2.drawLine(((Point)pointList.elementAt(0)).x,
			((Point)pointList.elementAt(0)).y,
			((Point)pointList.elementAt(1)).x,
			((Point)pointList.elementAt(1)).y);
	}

	// Draw a curve of two lines ...
	if (pointList.size() == 3)
	{
	    Point p0 = (Point)pointList.elementAt(0);
	    Point p1 = (Point)pointList.elementAt(1);
	    Point p2 = (Point)pointList.elementAt(2);

	    // Bezier control points
	    Point v0 = new Point(p1.x-p0.x, p1.y-p0.y);
	    // The tangent at p1 averages the incoming and outgoing vectors. For p0 (0,0), p1 (10,0),
	    // p2 (20,10) this gives v = (10,5), and the handle before p1 is (5,-2) because int
	    // division truncates.
	    Point v1 = new Point(p2.x-p1.x, p2.y-p1.y);
	    // Adjust v0 and v1 to average control vector
	    Point v = new Point((v1.x+v0.x)/2, (v1.y+v0.y)/2);

	    g2.setColor(col);

	    // Bezier with control vector directly attached
	    curve = new CubicCurve2D.Float(p0.x,p0.y, p0.x,p0.y, p1.x-v.x/2, p1.y-v.y/2, p1.x,p1.y);
	    g2.draw(curve);

	    // Bezier with control vector directly attached
	    curve = new CubicCurve2D.Float(p1.x,p1.y, p1.x+v.x/2, p1.y+v.y/2, p2.x,p2.y, p2.x,p2.y);

	    g2.draw(curve);
	}
	// ELSE If more than three points ...
	// loop through and draw short-curve segments that follow the driven lines ...
	else if (pointList.size() > 3)
	{
	    // Control points
	    Point p0 = (Point)pointList.elementAt(0);
	    // At least four points are required here. The first segment runs p0 to p1; the loop draws
	    // p1 to p2 for each window.
	    Point p1 = (Point)pointList.elementAt(1);
	    Point p2 = (Point)pointList.elementAt(2);
	    Point p3 = (Point)pointList.elementAt(3);

	    // Bezier control points
	    Point v0 = new Point(p1.x-p0.x, p1.y-p0.y);
	    Point v1 = new Point(p2.x-p1.x, p2.y-p1.y);
	    // Adjust v0 and v1 to average control vector
	    Point v  = new Point((v1.x+v0.x)/2, (v1.y+v0.y)/2);

	    g2.setColor(col);
	    // Bezier with control vector directly attached
	    curve = new CubicCurve2D.Float(p0.x,p0.y, p0.x,p0.y, p1.x-v.x/2, p1.y-v.y/2, p1.x,p1.y);
	    g2.draw(curve);

	    // One curve segment from p1 to p2 for each window of four points in the data Vector
	    for (int k=3; k<pointList.size(); k++)
	    {
		v0 = new Point(p1.x-p0.x, p1.y-p0.y);
		v1 = new Point(p3.x-p2.x, p3.y-p2.y);
		v = new Point(p2.x-p1.x, p2.y-p1.y);

		// curveSizeList must be at least as long as pointList. The width comes from the size of
		// the window's last point.
		double dVal = ((Double)curveSizeList.elementAt(k)).doubleValue();
		float width = (float)dVal;
		g2.setStroke(new BasicStroke(width));

		g2.setRenderingHints(MyQualityHints);

		// Red users keep raw averaged vectors. All others are scaled to length 8, which gives
		// 4-pixel handles after halving.
		if (col.equals(Color.RED))
		{
		    v0 = new Point((v0.x+v.x)/2, (v0.y+v.y)/2);
		    v1 = new Point((v1.x+v.x)/2, (v1.y+v.y)/2);
		}
		else
		{
		    // normalize the control vectors to length 8
		    v0 = new Point((v0.x+v.x)/2, (v0.y+v.y)/2);
		    float distance = (float)Math.sqrt(v0.x*v0.x+v0.y*v0.y);
		    // (6,8) of length 10 becomes (4,6) after truncation. Repeated identical points give a
		    // length of 0; 0/0f is NaN, and the int cast yields 0, so the handle collapses.
		    v0 = new Point((int)(v0.x*8/distance), (int)(v0.y*8/distance));
		    v1 = new Point((v1.x+v.x)/2, (v1.y+v.y)/2);
		    distance = (float)Math.sqrt(v1.x*v1.x+v1.y*v1.y);
		    v1 = new Point((int)(v1.x*8/distance), (int)(v1.y*8/distance));
		}
		// Bezier with control vector directly attached
		curve = new CubicCurve2D.Float(p1.x,p1.y, p1.x+v0.x/2, p1.y+v0.y/2,
					       p2.x-v1.x/2, p2.y-v1.y/2, p2.x,p2.y);
		g2.setColor(col);
		g2.draw(curve);
	    
		p0 = p1;
		p1 = p2;
		p2 = p3;
		// On the last pass p3 is left unchanged, since the window is not used again.
		if (pointList.size() > k+1)
		    p3 = (Point)pointList.elementAt(k+1);
		
	    }

	    // Set vars for last segment
	    p1 = (Point)pointList.elementAt(pointList.size()-3);
	    // The closing segment runs p2 to p3 over the last three points. It keeps the stroke width
	    // from the loop's final segment.
	    p2 = (Point)pointList.elementAt(pointList.size()-2);
	    p3 = (Point)pointList.elementAt(pointList.size()-1);
	    // Bezier control points
	    v0 = new Point(p2.x-p1.x, p2.y-p1.y);
	    v1 = new Point(p3.x-p2.x, p3.y-p2.y);
	    // Adjust v0 and v1 to average control vector
	    v  = new Point((v1.x+v0.x)/2, (v1.y+v0.y)/2);

	    g2.setColor(col);
	    // Bezier with control vector directly attached
	    curve = new CubicCurve2D.Float(p2.x,p2.y, p2.x,p2.y, p2.x+v.x/2, p2.y+v.y/2, p3.x,p3.y);
	    g2.draw(curve);

	}

	// Reset old stroke
	g2.setStroke(oldStroke);
	// Set Rendering hints back to old values
	g2.setRenderingHints(oldHints);
    }

}
