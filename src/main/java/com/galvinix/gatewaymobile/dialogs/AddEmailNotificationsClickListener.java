/*
 * Captures the two text views, context, list view and two lists it is built with, and on every
 * click passes them unchanged, plus the clicked view, to a static handler on CustomDialog.
 */
package com.galvinix.gatewaymobile.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/* Forwards clicks to the add-email-notifications handler in CustomDialog. */
public final class AddEmailNotificationsClickListener implements View.OnClickListener {
    public final TextView firstTextView;
    public final Context context;
    public final TextView secondTextView;
    public final ListView listView;
    public final ArrayList firstList;
    public final ArrayList secondList;

    public AddEmailNotificationsClickListener(TextView firstTextView, Context context, TextView secondTextView, ListView listView, ArrayList firstList, ArrayList secondList) {
        this.firstTextView = firstTextView;
        this.context = context;
        this.secondTextView = secondTextView;
        this.listView = listView;
        this.firstList = firstList;
        this.secondList = secondList;
    }

    @Override
    public final void onClick(View view) {
        // Argument order must match the handler's parameters; both TextViews and both lists share
        // a type, so a swap would compile yet pass the wrong objects.
        CustomDialog._lambda$showAddEmailNotificationsDialog$11(this.firstTextView, this.context, this.secondTextView, this.listView, this.firstList, this.secondList, view);
    }
}
