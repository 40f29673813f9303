/*
 * Panic-setting page that chooses between multi-tap and single-tap triggering, stored as click
 * type 0 or 1 through PanicWidgetProcess. setCallbacks restores the saved type from preferences
 * into both the radio group and the process, then forwards every change.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToPanicSettingInterface;

public class WizardPanicSettingsChooseClick extends WizardPanicSettingParent{

    private RadioGroup rgChooseClick;
    
    public WizardPanicSettingsChooseClick(Context context, CallToPanicSettingInterface callToPanicSettingInterface, int myResId, ViewFlipper container, PanicWidgetProcess panicWidgetProcess) {
        super(context, myResId, container, callToPanicSettingInterface, panicWidgetProcess);
        // setAccountMode is called first, then setMode calls setChooseClickMode, so the host
        // receives both calls in that order.
        this.callToPanicSettingInterface.setAccountMode();
        setMode();
    }

    @Override
    public void setCallbacks() {
        rgChooseClick = (RadioGroup) this.myView.findViewById(R.id.rgSingleTaps);
        // 0 is the default, so with nothing saved multi-tap is checked. Values other than 0 or 1
        // check nothing and leave the process untouched.
        int clickType = GlobalMethods.getIntInPreference("panicClickType", 0);
        if (clickType == 0) {
            rgChooseClick.check(R.id.rbMultiTaps);
            // The process is set here because the listener is not yet attached when the button is
            // checked.
            panicWidgetProcess.setClickType(0, context);
        } else if (clickType == 1) {
            rgChooseClick.check(R.id.rbSingleTap);
            panicWidgetProcess.setClickType(1, context);
        }
        rgChooseClick.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbMultiTaps:
                        panicWidgetProcess.setClickType(0, context);
                        break;
                    case R.id.rbSingleTap:
                        panicWidgetProcess.setClickType(1, context);
                        break;
                }
            }
        });
    }

    @Override
    public void setMode() {
        this.callToPanicSettingInterface.setChooseClickMode();
    }

    @Override
    public boolean validFieldGetInfo() {
        return false;
    }
}
