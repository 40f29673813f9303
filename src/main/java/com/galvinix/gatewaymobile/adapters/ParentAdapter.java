package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.galvinix.gatewaymobile.interfaces.CallToParentInterface;

import java.util.List;

/**
 * Base of the list adapters: keeps the context, the row layout and, where a row can be chosen,
 * the listener that gets the chosen item.
 */
public class ParentAdapter<T> extends ArrayAdapter<T> {

    protected Context context;
    protected int resId;
    protected CallToParentInterface callToParentInterface;

    public ParentAdapter(Context context, int resId, List<T> objects) {
        super(context, resId, objects);
        this.context = context;
        this.resId = resId;
    }

    public ParentAdapter(Context context, int resId, List<T> objects, CallToParentInterface callToParentInterface) {
        this(context, resId, objects);
        this.callToParentInterface = callToParentInterface;
    }

    /** Shows the given items in place of the current ones. */
    public void setItems(List<T> items) {
        clear();
        addAll(items);
    }
}
