/*
 * Abstract base for UI helpers owned by a screen. It records whether the screen is resumed and
 * holds the AppCore, and subclasses supply onDestroy.
 */
package ru.welvilio.utils.ui;

import ru.welvilio.utils.messager.ISubscriber;
import ru.welvilio.utils.system.AppCore;

public abstract class GenericUiActor implements ISubscriber {

    protected boolean mIsScreenActive;
    protected final AppCore mAppCore;


    public GenericUiActor(final AppCore appCore) {
        mAppCore = appCore;
    }


    public void onResume() {
        mIsScreenActive = true;
    }

    public void onPause() {
        mIsScreenActive = false;
    }

    public abstract void onDestroy();

}
