/*
 * Declares no fields, so Gson ignores every key of the object it maps into this type.
 */
package com.galvinix.gatewaymobile.network.model.response;

public class PanelHardware {
}
