/*
 * Gives a HashMap from eErrorField keys to string lists its own type.
 */
package com.galvinix.gateway.suricataCore.network.model.response;

import java.util.HashMap;
import java.util.List;

public class ErrorFieldMapResponse extends HashMap<eErrorField, List<String>> {
}
