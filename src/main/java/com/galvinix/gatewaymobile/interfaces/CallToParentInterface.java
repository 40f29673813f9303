/*
 * Generic callback that hands one selected item of type T back to the implementer.
 */
package com.galvinix.gatewaymobile.interfaces;

public interface CallToParentInterface<T> {
    public void sendSelectedItem(T item);
}
