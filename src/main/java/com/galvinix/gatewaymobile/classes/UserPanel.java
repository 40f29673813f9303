/*
 * Holds one user record as a plain bean: id, pk, names, email, language, and the deletion and
 * super-user flags. It also holds a per-instance NotificationsFilter. The filter gathers
 * key/boolean Notification entries and routes each addition through SyncProcesses instead of
 * adding to the list directly.
 */
package com.galvinix.gatewaymobile.classes;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class UserPanel {


	private int id;
	
	/**
	 *  Current user can be deleted
	 */
	private boolean canBeDeleted;
	
	/**
	 * Current user selected language
	 */
	private String shortNameLanguage;

	/**
	 * Current user e-mail address
	 */
	private String email;
	private String pName;
	private String fName;
	
	private int pk;

	public boolean isReceivePicture = false;

	/**
	 * If current user is super user
	 */
	private boolean isSuperUser = false;
	
	/**
	 * Static, so it is shared by all instances, unlike the per-user canBeDeleted field.
	 */
	public static boolean canDeleted = true;

	/**
	 * Each UserPanel gets its own empty filter.
	 */
	public NotificationsFilter notifications = new NotificationsFilter();

	/**
	 * The notification filter of the user
	 */
	static public class NotificationsFilter{
		/**
		 * The list of the notification filters
		 */

		public ArrayList<Notification> notificationList = new ArrayList<>();
		NotificationsFilter()
		{
		}
		/**
		 * Only prints ConcurrentModificationException and any other failure, so a notification
		 * that fails to add is dropped without the caller knowing.
		 */
		public void addNotification(String key,boolean value) {
			try {
				SyncProcesses.getInstance().syncAddUserPanelNotificationToList(notificationList, new Notification(key, value));
			}
			catch (ConcurrentModificationException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		static public class Notification {
			public static final String TAG = "NotificationsFilter.Notification";
			public String key;
			public boolean value;

			public Notification(String key, boolean value) {
				this.key = key;
				this.value = value;
			}
		}
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isCanBeDeleted() {
		return canBeDeleted;
	}

	public void setCanBeDeleted(boolean canBeDeleted) {
		this.canBeDeleted = canBeDeleted;
	}

	public boolean isSuperUser() {
		return isSuperUser;
	}

	public void setSuperUser(boolean isSuperUser) {
		this.isSuperUser = isSuperUser;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPName() {
		return pName;
	}

	public void setPName(String pName) {
		this.pName = pName;
	}

	public String getFName() {
		return fName;
	}

	public void setFName(String fName) {
		this.fName = fName;
	}

	public int getPk() {
		return pk;
	}

	public void setPk(int pk) {
		this.pk = pk;
	}

	public String getShortNameLanguage() {
		return shortNameLanguage;
	}

	public void setShortNameLanguage(String shortNameLanguage) {
		this.shortNameLanguage = shortNameLanguage;
	}

}
