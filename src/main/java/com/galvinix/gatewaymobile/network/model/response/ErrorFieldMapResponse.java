package com.galvinix.gatewaymobile.network.model.response;

import java.util.HashMap;
import java.util.List;

/**
 * Represents the response body from the server when an error occurs.
 */
public class ErrorFieldMapResponse extends HashMap<eErrorField, List<String>> {
}
