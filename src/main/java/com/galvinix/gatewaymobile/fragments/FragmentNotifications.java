/*
 * Shows the notification settings for the current panel's user panel: a receive-picture checkbox,
 * a language spinner, the notification email and the list of notification filters. onStart
 * launches FilterNotificationThread in mode 1 with this fragment as observer.
 * onGetFilterNotificationComplete then copies the loaded UserPanel state into the controls and
 * fills the list, and OnGetFilterNotificationFailed shows an error. When the user changes the
 * checkbox or the spinner, the new value is written into that shared UserPanel and the thread is
 * launched in mode 2 with the host activity as observer. Both listeners compare against the stored
 * value first, so the load writing values into the controls sends nothing back.
 */
package com.galvinix.gatewaymobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.FilterNotificationThread;
import com.galvinix.gatewaymobile.adapters.NotificationsAdapter;
import com.galvinix.gatewaymobile.classes.LanguageController;
import com.galvinix.gatewaymobile.classes.UserPanel;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.Observer;

import java.util.ArrayList;

public class FragmentNotifications extends FragmentParent {

    private ListView lvFilterNotification;
    private CheckBox cbRcvPic;
    /**
     * The same object the session's current panel holds, re-read after each load. The listeners
     * change it in place before starting the mode 2 thread.
     */
    private UserPanel userPanel;
    private Spinner spinnerNotificationLang;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        initialize(view);

        return view;
    }

    private void initialize(View view) {
        // Without a current panel, no views are looked up and no listeners are set, so the view
        // fields stay null.
        if (UserSession.getInstance().getCurrentPanel() == null) {
            return;
        }
        userPanel = UserSession.getInstance().getCurrentPanel().getCurrentUserPanel();
        lvFilterNotification = (ListView) view.findViewById(R.id.lvFilterNotification);
        cbRcvPic = (CheckBox) view.findViewById(R.id.cbRcvPic);
        cbRcvPic.setOnCheckedChangeListener((buttonView, isReceivePicture) -> {
            if (userPanel != null) {
                // Comparing with the stored value stops a resend when
                // onGetFilterNotificationComplete calls setChecked with the value already held in
                // userPanel.
                if (userPanel.isReceivePicture != isReceivePicture) {
                    userPanel.isReceivePicture = isReceivePicture;
                    // The host activity is cast to Observer here, so a host that does not
                    // implement it raises ClassCastException when the box is toggled.
                    new FilterNotificationThread(getMyActivity(), (Observer) getMyActivity(), 2).executeOnThreadPool();
                }
            }
        });
        RelativeLayout rlEmailGetNotified = (RelativeLayout) view.findViewById(R.id.rlEmailGetNotified);
        TextView defaultNotificationEmailTv = (TextView) view.findViewById(R.id.default_notif_email_tv);
        // Without a user or user account, the email text keeps whatever the layout gives it.
        if (UserSession.getInstance().getCurrentUser() != null && UserSession.getInstance().getCurrentUser().getUserAccount() != null) {
            defaultNotificationEmailTv.setText(getString(R.string.notifications_email_format, UserSession.getInstance().getCurrentUser().getUserAccount()));
        }
        rlEmailGetNotified.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.loadEmailsNotifications();
            }
        });

        initSpinnerNotificationLang(view);
    }

    private void initSpinnerNotificationLang(View view) {
        spinnerNotificationLang = (Spinner) view.findViewById(R.id.spinnerNotificationLang);
        ArrayList<String> namesList = LanguageController.getInstance().getNames();
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getMyActivity(), android.R.layout.simple_spinner_dropdown_item);
        //leave 0 item empty to avoid auto change of notification lang
        spinnerArrayAdapter.add("");
        // The empty entry shifts every language down by one, so the name at index i of getNames
        // sits at spinner position i + 1.
        spinnerArrayAdapter.addAll(namesList);
        spinnerNotificationLang.setAdapter(spinnerArrayAdapter);
        spinnerNotificationLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // This flag lives in the listener instance, so only the first callback after each call
            // to initSpinnerNotificationLang is treated as automatic.
            private boolean firstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The spinner reports its automatic first selection of the empty entry; that is not a user choice.
                if (firstSelection) {
                    firstSelection = false;
                    // Only an automatic first selection of the empty entry is skipped. Any other
                    // first position falls through, and the comparison below still filters it.
                    if (position == 0) {
                        return;
                    }
                }
                String name = adapterView.getItemAtPosition(position).toString();
                String shortName;
                // Picking the empty entry stores the literal string "null", which
                // onGetFilterNotificationComplete treats the same as no language at all.
                if (name.equals("")) {
                    //set null for no name entry
                    shortName = "null";
                } else {
                    shortName = LanguageController.getInstance().getShortName(name);
                }
                // A null short name is ignored. Matching the stored value prevents a resend when
                // the load selects the language that is already saved.
                if (userPanel != null && shortName != null && !shortName.equals(userPanel.getShortNameLanguage())) {
                    userPanel.setShortNameLanguage(shortName);
                    //send the updated language
                    new FilterNotificationThread(getMyActivity(), (Observer) getMyActivity(), 2).executeOnThreadPool();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getMyActivity() == null) {
            return;
        }
        if (mListener != null) {
            mListener.setNotificationMode();
        }
        // Mode 1 results come back to this fragment's completion or failure callback, and both of
        // those hide the progress indicator turned on below.
        new FilterNotificationThread(getMyActivity(), this, 1).executeOnThreadPool();
        if (mListener != null) {
            mListener.toggleAvlPbState(true);
        }
    }

    @Override
    public void onGetFilterNotificationComplete() {
        if (getMyActivity() == null) return;
        if (mListener != null) {
            mListener.toggleAvlPbState(false);
        }
        if (UserSession.getInstance().getCurrentPanel() == null) return;

        // Re-read because the load may have replaced the current user panel.
        userPanel = UserSession.getInstance().getCurrentPanel().getCurrentUserPanel();

        if (userPanel == null) return;

        cbRcvPic.setChecked(userPanel.isReceivePicture);

        String shortNameLanguage = userPanel.getShortNameLanguage();
        if (shortNameLanguage == null || shortNameLanguage.equals("null")) {
            spinnerNotificationLang.setSelection(0);
        } else {
            // The check keeps only non-negative positions. For example, a language at position 2
            // is selected as spinner position 3, while any negative result leaves the selection as
            // it is.
            int position = LanguageController.getInstance().getNamePosition(shortNameLanguage);
            //adding +1 due to empty item on first position
            if (position + 1 > 0) {
                spinnerNotificationLang.setSelection(position + 1);
            }
        }

        // If the list is missing or empty, the adapter is not replaced, so whatever list was shown
        // before stays on screen.
        if (userPanel.notifications != null && userPanel.notifications.notificationList != null && userPanel.notifications.notificationList.size() > 0) {
            final NotificationsAdapter notificationsAdapter = new NotificationsAdapter(getMyActivity(), (Observer) getMyActivity(), R.layout.row_notification, createNotificationDeliver(userPanel.notifications.notificationList));
            lvFilterNotification.setAdapter(notificationsAdapter);
        }
    }

    private ArrayList<UserPanel.NotificationsFilter.Notification> createNotificationDeliver(ArrayList<UserPanel.NotificationsFilter.Notification> notifications) {
        // The adapter gets its own list container, but the Notification objects in it are still
        // the ones held by userPanel.
        ArrayList<UserPanel.NotificationsFilter.Notification> deliver = new ArrayList<>(notifications);
        return deliver;
    }

    @Override
    public void OnGetFilterNotificationFailed() {
        if (getMyActivity() == null) return;
        if (mListener != null) {
            mListener.toggleAvlPbState(false);
        }
        // A failed load only hides the progress indicator and shows a toast. The controls keep
        // their current values.
        GlobalMethods.showShortTost(getMyActivity(), R.string.action_error);
    }

    @Override
    public void refreshCurrentScreen() {
    }

    @Override
    protected void getActionError() {

    }
}
