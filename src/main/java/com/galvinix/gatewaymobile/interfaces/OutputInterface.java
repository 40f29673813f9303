package com.galvinix.gatewaymobile.interfaces;

/**
 * isProgressbarOpen is the only method that returns a value. The others are void.
 */
public interface OutputInterface {
    void openProgressbar();
    boolean isProgressbarOpen();
    void LoadOutPutAfterActivate();
}
