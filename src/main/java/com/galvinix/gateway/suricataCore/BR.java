/*
 * Declares one int constant, _all, fixed at zero.
 */
package com.galvinix.gateway.suricataCore;

public class BR {
  public static final int _all = 0;
}
