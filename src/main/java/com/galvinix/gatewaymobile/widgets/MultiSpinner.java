package com.galvinix.gatewaymobile.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner-like field that picks several items: a tap opens a checklist of the adapter's items,
 * and the field shows the chosen ones, or its hint when none is chosen.
 */
public class MultiSpinner extends AppCompatTextView {

    /** How the field reads when every item is chosen. */
    public enum AllSelectedDisplayMode {
        /** It lists every item, as for any other choice. */
        DisplayAllItems
    }

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    private ArrayAdapter adapter;
    private boolean[] selected = new boolean[0];
    private MultiSpinnerListener listener;
    private AllSelectedDisplayMode allSelectedDisplayMode = AllSelectedDisplayMode.DisplayAllItems;

    public MultiSpinner(Context context) {
        super(context);
        setOnClickListener(v -> showChecklist());
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showChecklist());
    }

    public void setAllSelectedDisplayMode(AllSelectedDisplayMode allSelectedDisplayMode) {
        this.allSelectedDisplayMode = allSelectedDisplayMode;
    }

    public void setAdapter(ArrayAdapter adapter, boolean selectAll, MultiSpinnerListener listener) {
        this.adapter = adapter;
        this.listener = listener;
        selected = new boolean[adapter.getCount()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = selectAll;
        }
        refreshText();
    }

    public boolean[] getSelected() {
        return selected;
    }

    /** Copies as many flags as both arrays hold; the rest stay as they were. */
    public void setSelected(boolean[] newSelected) {
        System.arraycopy(newSelected, 0, selected, 0, Math.min(newSelected.length, selected.length));
        refreshText();
    }

    private void showChecklist() {
        if (adapter == null) {
            return;
        }
        CharSequence[] items = new CharSequence[adapter.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(adapter.getItem(i));
        }
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selected, (dialog, which, isChecked) -> selected[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    refreshText();
                    if (listener != null) {
                        listener.onItemsSelected(selected);
                    }
                })
                .setOnCancelListener(dialog -> refreshText())
                .show();
    }

    private void refreshText() {
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                chosen.add(String.valueOf(adapter.getItem(i)));
            }
        }
        // An empty text lets the hint show.
        setText(TextUtils.join(", ", chosen));
    }
}
