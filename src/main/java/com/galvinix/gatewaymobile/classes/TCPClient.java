package com.galvinix.gatewaymobile.classes;

/**
 * A client of the panel's TCP socket. The socket work is done by NetworkSocketManagerService;
 * FragmentParent only declares a field of this type.
 */
public class TCPClient {
}
