package com.galvinix.gatewaymobile.interfaces;

/**
 * Passes only a list position, so the receiver must map it to an output itself.
 */
public interface OutputClickListener {
    void onOpenDetails(int position);
}
