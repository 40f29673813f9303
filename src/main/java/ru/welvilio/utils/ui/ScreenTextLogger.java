/*
 * Accepts text to show on screen, each piece tagged with a colour code.
 */
package ru.welvilio.utils.ui;

public interface ScreenTextLogger {

    void print(String aMsg, String aColorCode);

    void println(String aMsg, String aColorCode);

}
