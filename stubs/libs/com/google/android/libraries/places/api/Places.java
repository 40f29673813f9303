// Stand-in for the Google Places SDK (com.google.android.libraries.places), a Google service
// gated by a sign-in key that cannot be had here (the served Places artifact lacks this API):
// only what this project calls, written from its callers. Initialising records the key;
// searches go to the device's Geocoder (see AutocompleteActivity), not to Google's service.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }
}
