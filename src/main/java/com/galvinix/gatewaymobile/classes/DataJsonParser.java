/*
 * Tells whether a string parses as a JSON array with org.json; the parsed array is discarded, and
 * any JSONException gives false.
 */
package com.galvinix.gatewaymobile.classes;

import org.json.JSONArray;
import org.json.JSONException;

public class DataJsonParser {

    public boolean isValidJSONArray(String test) {

        try {
            new JSONArray(test);
            return true;
        } catch (JSONException ex) {
            return false;
        }
    }
}
