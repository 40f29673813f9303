// Stand-in for llollox Android-Toggle-Switch (com.llollox.androidtoggleswitch.widgets), which no
// registry here serves: only what this project calls, written from its callers. It builds on the
// belka stand-in of the same widget: a row of toggle buttons, one per entry (setEntries or the
// layout's android:entries), any number of them checked.
package com.llollox.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class MultipleToggleSwitch extends belka.us.androidtoggleswitch.widgets.MultipleToggleSwitch {

    public MultipleToggleSwitch(Context context) {
        super(context);
    }

    public MultipleToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEntries(List<String> entries) {
        setLabels(entries);
    }

    /** The checked positions, in ascending order. */
    public List<Integer> getCheckedPositions() {
        return new ArrayList<>(checkedPositions);
    }

    /** Checks exactly these positions. */
    public void setCheckedPositions(List<Integer> positions) {
        checkedPositions.clear();
        checkedPositions.addAll(positions);
        refreshButtons();
    }
}
