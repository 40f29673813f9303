/*
 * Callback taking a list position for an edit action or a set-bypass action.
 */
package com.galvinix.gatewaymobile.interfaces;

public interface ZoneClickListener {

    void onEdit(int position);

    void onSetBypass(int position);
}
