/*
 * Shows the email notifications of the session's current panel in a list and lets the user add or
 * remove them. onStart shows the progress bar and asks the inner ControllerNetwork to run
 * LoadNotificationThread. The controller extends ImplementsMethods and is handed to each worker
 * thread as its callback. onLoadNotificationComplete then reads the notifications from
 * UserSession, fills the adapter and toggles the empty-list text. The add button, the dialog
 * callbacks and the delete and add requests arriving through CallToNotificationInterface all go
 * through the controller, which uses the view fields set in onCreateView.
 */
package com.galvinix.gatewaymobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvinix.gateway.suricataCore.network.model.response.NotificationsEmailData;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.DeleteEmailThread;
import com.galvinix.gatewaymobile.Thread.LoadNotificationThread;
import com.galvinix.gatewaymobile.Thread.addNotificationThread;
import com.galvinix.gatewaymobile.adapters.EmailsNotificationAdapter;
import com.galvinix.gatewaymobile.classes.Notification;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.dialogs.CustomDialog;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToNotificationInterface;
import com.galvinix.gatewaymobile.interfaces.CallToNotificationsEmailInterface;
import com.galvinix.gatewaymobile.network.NetworkManager;
import com.galvinix.gatewaymobile.network.model.response.NotificationEventType;
import com.galvinix.gatewaymobile.sys_classes.ImplementsMethods;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentEmailsNotification extends FragmentParent implements CallToNotificationInterface {

    // =============================> Class fields.
    private ListView lvNotification;
    /**
     * Null until a load returns at least one notification, which is why the empty branch checks it
     * first; each later non-empty load replaces it with a new adapter.
     */
    private EmailsNotificationAdapter emailsNotificationAdapter;
    /**
     * Created with the fragment, so the button's dialog callbacks and the interface methods can
     * reach it before onStart; it is also the callback object passed to each worker thread started
     * below.
     */
    public ControllerNetwork controllerNetwork = new ControllerNetwork();
    private ProgressBar pbLoading;
    private TextView tvNoEmails;
    // =============================> Class fields.

    /*
       =========================================> Overridden methods <=========================================
    */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_emails_notification, container, false);

        lvNotification      =   view.findViewById(R.id.lvNotification);
        pbLoading           =   view.findViewById(R.id.pbLoading);
        tvNoEmails          =   view.findViewById(R.id.tvNoEmails);
        FloatingActionButton fbAddNotification = (FloatingActionButton) view.findViewById(R.id.fbAddNotification);

        // Opens the add-email dialog with a blank NotificationsEmailData; whether the user edits,
        // adds or deletes, each callback reloads the whole notification list through the
        // controller instead of patching the adapter.
        fbAddNotification.setOnClickListener(v -> CustomDialog.getInstance().showAddEmailNotificationsDialog(
                getContext(),
                new NotificationsEmailData(),
                new CallToNotificationsEmailInterface() {
                    @Override
                    public void editEmail(NotificationsEmailData data) {
                        controllerNetwork.loadNotifications();
                    }

                    @Override
                    public void addOrEditEmail(NotificationsEmailData data) {
                        controllerNetwork.loadNotifications();
                    }

                    @Override
                    public void deleteEmail(NotificationsEmailData data) {
                        controllerNetwork.loadNotifications();
                    }
                }
        ));

        return view;
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // mListener comes from FragmentParent; when it is present it is told that the host is in
        // email notification mode.
        if (mListener != null) {
            mListener.setEmailsNotificationMode();
        }
        // The bar stays visible until a load callback hides it; if the load completes while there
        // is no activity or no current panel, the early return leaves it shown.
        pbLoading.setVisibility(View.VISIBLE);
        controllerNetwork.loadNotifications();
    }

    /**
     * Copy the notifications before delivering them to the adapter.
     *
     * @return a new list with the same notifications.
     */
    private ArrayList<Notification> createEmailsNotificationToDeliver(ArrayList<Notification> notifications) {
        // Shallow copy: the adapter gets its own list object, so later changes to the session's
        // list do not alter the adapter's list, but the Notification objects inside are shared.
        return new ArrayList<>(notifications);
    }

    /*
        ===============> Implemented methods from 'CallToNotificationInterface' interface <===============
    */
    @Override
    public void deleteNotification(int eventTypeCid, String email) {
        // The event type id and email are forwarded unchanged to the controller, where they arrive
        // as notificationCid and iotHubPanelCode.
        controllerNetwork.deleteNotification(eventTypeCid, email);
    }

    @Override
    public void addNotification(String email) {
        controllerNetwork.addNotification(email);
    }

    /*
       =================================> Controller for network actions <=================================
    */
    public class ControllerNetwork extends ImplementsMethods {

        void deleteNotification(int notificationCid, String iotHubPanelCode) {
            // Check if the device's context is null.
            if (getMyActivity() == null) return;
            // The controller passes itself to the thread, so the result comes back through the
            // ImplementsMethods overrides below; unlike addNotification, no progress bar is shown
            // here.
            new DeleteEmailThread(getMyActivity(), this, notificationCid, iotHubPanelCode).executeOnThreadPool();
        }

        void addNotification(String email) {
            // Check if the device's context is null.
            if (getMyActivity() == null) return;
            // The bar is shown here but not hidden in this method; within this class only
            // onLoadNotificationFailed and onLoadNotificationComplete hide it.
            pbLoading.setVisibility(View.VISIBLE);
            new addNotificationThread(getMyActivity(), this, email).executeOnThreadPool();
        }

        public void loadNotifications() {
            // Check if the device's context is null.
            if (getMyActivity() == null) return;
            new LoadNotificationThread(getMyActivity(), this).executeOnThreadPool();
        }

        void openAddNotificationDialog() {
            // Check if the device's context is null.
            if (getMyActivity() == null) return;
            CustomDialog.getInstance().showAddEmailDialog(
                    getMyActivity(),
                    FragmentEmailsNotification.this);
        }

        /*
            ===> Callbacks from the notification threads <===
        */
        @Override
        public void onLoadNotificationFailed() {
            // Only the bar is hidden; the adapter contents and the empty-text state stay as they
            // were.
            pbLoading.setVisibility(View.GONE);
        }

        @Override
        public void onLoadNotificationComplete() {

            // ===> Check if context is not null, and unit is defined.
            if (getMyActivity() == null || UserSession.getInstance().getCurrentPanel() == null) {
                return;
            }

            // Runs before the visibility check, so the event type map is cached even when the
            // screen is no longer shown.
            getNotificationsEmailsEvents(getMyActivity());

            pbLoading.setVisibility(View.GONE);

            // When the fragment is not visible, the list and the empty text are left untouched;
            // the next onStart loads again anyway.
            if (!isFragmentVisible) return;

            // Example: with 0 notifications this branch clears any existing adapter and shows the
            // empty text; with 3 the else branch builds a fresh 3-row adapter; a null list matches
            // neither branch and the screen keeps its previous state.
            if (UserSession.getInstance().getCurrentPanel().getNotifications() != null &&
                    UserSession.getInstance().getCurrentPanel().getNotifications().size() < 1) {

                // No notifications found. Reset the adapter if it exist.
                if (emailsNotificationAdapter != null) {
                    emailsNotificationAdapter.setEmails(createEmailsNotificationToDeliver(
                            UserSession.getInstance().getCurrentPanel().getNotifications()
                    ));
                    emailsNotificationAdapter.notifyDataSetChanged();
                }

                tvNoEmails.setVisibility(View.VISIBLE);
            } else if (UserSession.getInstance().getCurrentPanel().getNotifications() != null) {

                tvNoEmails.setVisibility(View.GONE);

                // We have notifications. Initialize the adapter.
                emailsNotificationAdapter = new EmailsNotificationAdapter(
                        getMyActivity(),
                        FragmentEmailsNotification.this,
                        R.layout.row_emails_notification,
                        createEmailsNotificationToDeliver(UserSession.getInstance().getCurrentPanel().getNotifications()));

                lvNotification.setAdapter(emailsNotificationAdapter);
            }
        }

        private void getNotificationsEmailsEvents(Context context) {
            // Event type names are cached in shared preferences as id-to-name; the server is asked
            // only when that cache is missing or empty, so most loads make no extra request.
            Map<Integer, String> notificationEventTypes =
                    GlobalMethods.loadMapFromSharedPref("notificationEmailEventTypes", context);

            if (notificationEventTypes == null || notificationEventTypes.isEmpty()) {
                NetworkManager.promise(NetworkManager.get().getConfigAPI().getNotificationEventTypes())
                        .done(notificationEventTypesResponse -> {
                            // Each eventCid maps to its eventType; if the response repeats an
                            // eventCid, the last name seen wins.
                            List<NotificationEventType> responses = new ArrayList<>(notificationEventTypesResponse);
                            HashMap<Integer, String> eventTypes = new HashMap<>();
                            for (NotificationEventType response : responses) {
                                eventTypes.put(response.eventCid, response.eventType);
                            }
                            GlobalMethods.saveMapInSharedPref(context, "notificationEmailEventTypes", eventTypes);
                        })
                        .fail(throwable -> {
                            // A failed request does not reach the caller; it only rewrites the
                            // preference key, and the check above runs again on the next completed
                            // load.
                            GlobalMethods.setStringInPreference("notificationEmailEventTypes", "");
                        });
            }
        }
    }

    @Override
    protected void getActionError() {
    }

    @Override
    public void refreshCurrentScreen() {
    }

}
