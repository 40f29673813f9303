// Stand-in for the Google Places SDK (com.google.android.libraries.places), a Google service
// gated by a sign-in key that cannot be had here (the served Places artifact lacks this API):
// only what this project calls, written from its callers.
package com.google.android.libraries.places.widget.model;

/** How the search screen shows; this stand-in's screen is always full-screen. */
public enum AutocompleteActivityMode {
    FULLSCREEN
}
