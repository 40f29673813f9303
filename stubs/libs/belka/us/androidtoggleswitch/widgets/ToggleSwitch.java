// Stand-in for belka Android-Toggle-Switch (belka.us.androidtoggleswitch.widgets), which no
// registry here serves: only what this project calls, written from its callers.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

/** Exactly one position checked; clicking another one checks it and tells the listener. */
public class ToggleSwitch extends BaseToggleSwitch {

    public ToggleSwitch(Context context) {
        super(context);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Checks the position without telling the listener. */
    public void setCheckedTogglePosition(int position) {
        checkedPositions.clear();
        checkedPositions.add(position);
        refreshButtons();
    }

    @Override
    protected void onToggleClicked(int position) {
        if (!checkedPositions.contains(position)) {
            setCheckedTogglePosition(position);
            notifyChange(position, true);
        }
    }
}
