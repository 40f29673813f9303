/*
 * Empty interface: it declares no methods, so implementing it adds only the type.
 */
package com.galvinix.gatewaymobile.interfaces;

public interface CallToWifiConfig {

}
