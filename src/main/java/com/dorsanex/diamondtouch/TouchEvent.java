package com.dorsanex.diamondtouch;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
   This is an extension of a MouseEvent that also tracks some important information
   from the DiamondTouch system ...

   <li>users' identification value <p>
   <li>users' active point reference location <p>
   <li>users' active touch bounding box <p>
   <li>number of touch points
*/
public class TouchEvent extends MouseEvent {

    /**
     * Defaults to 1 when never set. It is used directly as an index into per-user arrays.
     */
    private int UserID = 1;
    /**
     * Stays null until set. SuperDesktopPane dereferences both the bounding box and the reference
     * point, so they must be set before dispatch.
     */
    private Rectangle BoundingBox = null;
    private Point ReferencePoint = null;
    /**
     * Only a count of exactly 2 makes SuperDesktopPane draw a finger circle.
     */
    private int TouchPointCount = 0;

    /**
     *  The parameters of these constructors are the same as those of
     *  the {@link java.awt.event.MouseEvent} constructors.
     */
    public TouchEvent(Component source, int id, long when, int modifiers, int x, int y, int clickCount, boolean popupTrigger) {
	super(source, id, when, modifiers, x, y, clickCount, popupTrigger);
    }

    /** @see #TouchEvent(Component, int, long, int, int, int, int, boolean) ... This constructor contains the additional mouse button argument.*/
    public TouchEvent(Component source, int id, long when, int modifiers, int x, int y, int clickCount, boolean popupTrigger, int button) {
	super(source, id, when, modifiers, x, y, clickCount, popupTrigger, button);
    }

    /** Setter for User ID. @param userIdNum to set in our TouchEvent*/
    public void setUserId(int userIdNum) { UserID = userIdNum; }

    /** Getter for User ID. @return UserID*/
    public int getUserId() { return UserID; }

    /** Setter for Reference Point. @param refPoint to set in our TouchEvent*/
    public void setReferencePoint(Point refPoint) { ReferencePoint = refPoint; }

    /** Getter for Reference Point, @return ReferencePoint*/
    public Point getReferencePoint() { return ReferencePoint; }

    /** Setter for Bounding Box. @param boundBox to set in our TouchEvent*/
    public void setBoundingBox(Rectangle boundBox) { BoundingBox = boundBox; }

    /** Getter for Bounding Box, @return BoundingBox*/
    public Rectangle getBoundingBox() { return BoundingBox; }

    public void setTouchPointCount(int touchPointCount) { TouchPointCount = touchPointCount; }
    public int getTouchPointCount() { return TouchPointCount; }

    /** Setter for the event ID. @param newID to be set in our TouchEvent*/
    public void setEventID(int newID) { id = newID; }

    /** String form with the user ID, reference point and bounding box.  @return stringRep of UserID, ReferencePoint, BoundingBox, and super*/
    @Override
    public String toString() {
	// The touch point count is not included in this text.
	String stringRep = "User: " + UserID;
	stringRep += " RefPoint: " + ReferencePoint;
	stringRep += " Bounds: " + BoundingBox;
	stringRep += " " + super.toString();
	return stringRep;
    }

}
