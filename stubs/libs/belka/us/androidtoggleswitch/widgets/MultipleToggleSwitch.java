// Stand-in for belka Android-Toggle-Switch (belka.us.androidtoggleswitch.widgets), which no
// registry here serves: only what this project calls, written from its callers.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Set;
import java.util.TreeSet;

/** Any number of positions checked; a click flips its position and tells the listener. */
public class MultipleToggleSwitch extends BaseToggleSwitch {

    public MultipleToggleSwitch(Context context) {
        super(context);
    }

    public MultipleToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Checks one more position, without telling the listener. */
    public void setCheckedTogglePosition(int position) {
        checkedPositions.add(position);
        refreshButtons();
    }

    /** The checked positions, in ascending order. */
    public Set<Integer> getCheckedTogglePositions() {
        return new TreeSet<>(checkedPositions);
    }

    @Override
    protected void onToggleClicked(int position) {
        boolean checked = !checkedPositions.remove(position);
        if (checked) {
            checkedPositions.add(position);
        }
        notifyChange(position, checked);
    }
}
