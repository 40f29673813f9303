// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only what this project calls, written from its callers.
package com.github.mikephil.charting.components;

/** The chart's description; this stand-in sets no text, so it draws nothing. */
public class Description extends ComponentBase {
}
