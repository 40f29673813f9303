/*
 * Lists the notification email entries of the current panel by key, using a recycled row layout.
 * Tapping a row fetches that entry's email details for the current panel and opens the add or edit
 * email dialog. Every dialog callback reloads the list, but only when the callback interface is a
 * FragmentEmailsNotification. The delete button asks for confirmation, shows the row's spinner and
 * passes the id and key to deleteNotification. setEmails replaces the whole contents.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvinix.gateway.suricataCore.network.NetworkManager;
import com.galvinix.gateway.suricataCore.network.model.response.NotificationsEmailData;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.Notification;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.dialogs.CustomDialog;
import com.galvinix.gatewaymobile.fragments.FragmentEmailsNotification;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.AlertMagnatic;
import com.galvinix.gatewaymobile.interfaces.CallToNotificationInterface;
import com.galvinix.gatewaymobile.interfaces.CallToNotificationsEmailInterface;

import java.util.ArrayList;

public class EmailsNotificationAdapter extends ArrayAdapter<Notification> {

	private Context context;
	private int resId;
	/**
	 * Receives delete requests and, when it is a FragmentEmailsNotification, is also used to
	 * reload the list after dialog edits.
	 */
	CallToNotificationInterface callToNotificationInterface;

	public EmailsNotificationAdapter(Context context, CallToNotificationInterface callToNotificationInterface, int textViewResId, ArrayList<Notification> notifications) {

		super(context, textViewResId, notifications);

		this.context = context;
		resId = textViewResId;
		this.callToNotificationInterface = callToNotificationInterface;
	}

	/**
	 * ArrayAdapter's clear and addAll each notify attached views by default, so the list redraws
	 * without a separate call.
	 */
	public void setEmails(ArrayList<Notification> arrNotifications) {
		clear();
		addAll(arrNotifications);
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		final Notification myNotification = getItem(position);
		ViewHolder holder;
		// A new row is inflated only when no recycled view is passed in; the holder stored in the
		// tag avoids repeated view lookups on recycled rows.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GlobalMethods.checkIsNull(inflater);
			rowView = inflater.inflate(resId, parent, false);
			holder = new ViewHolder();
			holder.key = (TextView) rowView.findViewById(R.id.key);
			holder.btnDelete = (Button) rowView.findViewById(R.id.btnDelete);
			holder.pbDeletePanel = (ProgressBar) rowView.findViewById(R.id.pbDeletePanel);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// The listener is replaced on every getView so a recycled row opens the right entry. The
		// panel id is read from UserSession when the row is tapped, not when the row is built.
		rowView.setOnClickListener(view ->
				com.galvinix.gatewaymobile.network.NetworkManager.promise(
						NetworkManager.Companion.get().getPanelsApi().getNotificationsEmail(UserSession.getInstance().getCurrentPanel().getId(), myNotification.getId())
				).done( data -> {
					// All three dialog callbacks do the same thing: reload the notification list
					// so the row reflects the change.
					CustomDialog.getInstance().showAddEmailNotificationsDialog(context, data, new CallToNotificationsEmailInterface() {
						@Override
						public void editEmail(NotificationsEmailData data) {
							if (callToNotificationInterface instanceof FragmentEmailsNotification) {
								((FragmentEmailsNotification) callToNotificationInterface).controllerNetwork.loadNotifications();
							}
						}

						@Override
						public void addOrEditEmail(NotificationsEmailData data) {
							if (callToNotificationInterface instanceof FragmentEmailsNotification) {
								((FragmentEmailsNotification) callToNotificationInterface).controllerNetwork.loadNotifications();
							}
						}

						@Override
						public void deleteEmail(NotificationsEmailData data) {
							if (callToNotificationInterface instanceof FragmentEmailsNotification) {
								((FragmentEmailsNotification) callToNotificationInterface).controllerNetwork.loadNotifications();
							}
						}
					});
				})
		);

		// Reset on every getView so a recycled row does not keep a spinner from an earlier delete.
		// After a delete it stays visible until the list is redrawn.
		holder.pbDeletePanel.setVisibility(View.GONE);
		// Copied to a final local variable so the anonymous listeners below can use it.
		final ProgressBar pbDeletePanel = holder.pbDeletePanel;
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GlobalMethods.checkIsNull(myNotification);
				GlobalMethods.getConfirmDialog(context, context.getResources().getString(R.string.delete_email), "This operation will remove " + myNotification.getKey() + " from account. Proceed?", context.getResources().getString(R.string.delete), context.getResources().getString(R.string.cancel), R.drawable.ic_error_43px, false, new AlertMagnatic() {
					@Override
					public void onButtonClicked(boolean value) {
						// The deletion runs only when the dialog reports true; any other answer
						// leaves the row as it is.
						if (value) {
							pbDeletePanel.setVisibility(View.VISIBLE);
							callToNotificationInterface.deleteNotification(myNotification.getId(), myNotification.getKey());
						}
					}
				});
			}
		});

		GlobalMethods.checkIsNull(myNotification);
		holder.key.setText(myNotification.getKey());

		return rowView;
	}

	@Override
	public Notification getItem(int position) {
		return super.getItem(position);
	}

	public static class ViewHolder {
		TextView key;
		Button btnDelete;
		ProgressBar pbDeletePanel;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}
}
