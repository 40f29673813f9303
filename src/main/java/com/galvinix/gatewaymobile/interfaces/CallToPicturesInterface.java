/*
 * Two callbacks: add the next events, and open a Picture in a large view.
 */
package com.galvinix.gatewaymobile.interfaces;

import com.galvinix.gatewaymobile.classes.Picture;

public interface CallToPicturesInterface {

    void addNextEvents();
    void openLargePic(Picture mCurrentPic);
}
