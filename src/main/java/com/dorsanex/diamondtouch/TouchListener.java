package com.dorsanex.diamondtouch;

/**
 *  Interface to receive events from touch domain.
 */

public interface TouchListener {
  /**
   *  This method is called when a new touch occurs on the surface.
   *  @param user_id ID of corresponding user
   *  @param touch_frame the touch frame that contains all information about the event
   */
  public void touchDetected(int user_id, DtlibInputTframe touch_frame);

  /**
   *  This method is called when a touch is released from the surface.
   *  @param user_id ID of corresponding user
   *  @param touch_frame the touch frame that contains all information about the event
   */
  public void touchReleased(int user_id, DtlibInputTframe touch_frame);
}
