/*
 * Base for panic-setting wizard pages. It stores the context, layout id, ViewFlipper, shared
 * interface and process, and addLayoutView inflates the page into the flipper before letting the
 * subclass wire its widgets.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.galvinix.gatewaymobile.interfaces.CallToPanicSettingInterface;

public abstract class WizardPanicSettingParent {

    protected Context context;
    protected View myView;
    protected ViewFlipper container;
    protected int myResId;
    protected CallToPanicSettingInterface callToPanicSettingInterface;
    protected PanicWidgetProcess panicWidgetProcess;


    public WizardPanicSettingParent(Context context, int myResId, ViewFlipper container, CallToPanicSettingInterface callToPanicSettingInterface, PanicWidgetProcess panicWidgetProcess) {
        this.context = context;
        this.myResId = myResId;
        this.container = container;
        this.callToPanicSettingInterface = callToPanicSettingInterface;
        this.panicWidgetProcess=panicWidgetProcess;

    }

    public void addLayoutView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, then added to the flipper, which becomes its parent.
        this.myView = inflater.inflate(this.myResId, null);
        this.container.addView(this.myView);
        // Called last so subclasses can rely on myView existing in setCallbacks; their field
        // lookups are not valid before addLayoutView.
        this.setCallbacks();
    }
    /**
     * The default returns null; pages that expose a layout override it.
     */
    public ViewGroup getLayoutView() {
        return null;
    }

    public abstract void setCallbacks();

    public abstract void setMode();

    public abstract boolean validFieldGetInfo();
}
