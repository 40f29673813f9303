// Stand-in for belka Android-Toggle-Switch (belka.us.androidtoggleswitch.widgets), which no
// registry here serves: only what this project calls, written from its callers. A plain
// horizontal LinearLayout of toggle buttons, one per label, keeping the checked positions. Labels
// come from setLabels or from the layout's android:entries (a string array).
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class BaseToggleSwitch extends LinearLayout {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    /** Checked positions, kept whether or not a button stands at them yet. */
    protected final Set<Integer> checkedPositions = new TreeSet<>();
    private final List<ToggleButton> buttons = new ArrayList<>();
    private OnToggleSwitchChangeListener listener;

    public BaseToggleSwitch(Context context) {
        this(context, null);
    }

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = array.getTextArray(0);
        array.recycle();
        if (entries != null) {
            List<String> labels = new ArrayList<>();
            for (CharSequence entry : entries) {
                labels.add(entry.toString());
            }
            setLabels(labels);
        }
    }

    public void setLabels(List<String> labels) {
        removeAllViews();
        buttons.clear();
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            ToggleButton button = new ToggleButton(getContext());
            button.setText(labels.get(i));
            button.setTextOn(labels.get(i));
            button.setTextOff(labels.get(i));
            // The switch decides the checked state; a click only reports the position.
            button.setOnClickListener(v -> {
                onToggleClicked(position);
                refreshButtons();
            });
            buttons.add(button);
            addView(button, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        refreshButtons();
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    /** Changes the checked positions for a click on a position. */
    protected abstract void onToggleClicked(int position);

    protected void notifyChange(int position, boolean isChecked) {
        if (listener != null) {
            listener.onToggleSwitchChangeListener(position, isChecked);
        }
    }

    protected void refreshButtons() {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setChecked(checkedPositions.contains(i));
        }
    }
}
