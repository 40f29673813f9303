/*
 * Keeps one user's credentials and server tokens, and talks to WebService to log in, refresh,
 * check the session, reset the panel and load the current user's profile. startLogin or
 * refreshLogin fills the access token, the "Bearer" header and the refresh token. They also store
 * these in preferences through GlobalMethods, and checkSession then sends that header. The
 * current-user response is parsed into PK and a UserPermission object of boolean flags. The
 * constructors are package-private, so accounts are made through UserSession.
 */
package com.galvinix.gatewaymobile.classes;

import android.os.Parcel;
import android.util.Log;

import com.galvinix.gateway.suricataCore.login.LoginManager;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gatewaymobile.server.WebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount {
	private String userAccount = "";
	private String passAccount = "";
	/**
	 * After a login this holds "Bearer " plus the access token; setRefreshToHeader can instead put
	 * the raw refresh token here.
	 */
	protected String header;
	private String accessToken;
	private String refreshToken;
	/**
	 * Stays null until convertToUser sees a "permissions" array in the current-user response.
	 */
	public UserPermission userPermission;
	private int PK;


	/**
	 * Every flag starts false and is set true only when its exact permission string appears in the
	 * server list.
	 */
	public class UserPermission{
		public boolean canAccessAddDeviceWizard = false;
		public boolean canViewDevices = false;
		public boolean isIpCamerasOptionAvailable = false;
		public boolean hasCtoRights = false;

		public void setIpCamerasOptionAvailable(boolean ipCamerasOptionAvailable) {
			isIpCamerasOptionAvailable = ipCamerasOptionAvailable;
		}
	}

	UserAccount(){
	}

	/**
	 * Fields are read in a fixed order (user, password, header, refresh token, PK), so whatever
	 * writes the Parcel must use the same order; the access token and permissions are not
	 * restored.
	 */
	private UserAccount(Parcel in){
		userAccount = in.readString();
		passAccount = in.readString();
		header = in.readString();
		refreshToken = in.readString();
		PK = in.readInt();
	}

	UserAccount(String refreshToken){
		this.refreshToken = refreshToken;
	}
	
	UserAccount(String userAccount, String passAccount){
		this.passAccount = passAccount;
		this.userAccount = userAccount;
	}

	public int getPK() {
		return PK;
	}

	public void setPK(int PK) {
		this.PK = PK;
	}

	/**
	 * statusArr[0] is read as the HTTP status after the call; only 200 or 201 parses the body, and
	 * any other status returns false with the fields unchanged.
	 */
	public boolean getCurrentUserServer() {
		WebService ws  = WebService.getInstance();
		int[] statusArr = new int[2];
		String res = ws.getCurrentUser(statusArr);
		Log.d("getCurrentUserServer","res:"+res);
		if(statusArr[0]==200 || statusArr[0] == 201){
			convertToUser(res);
			return true;
		}
		return false;
	}



	/**
	 * The permissions object is rebuilt on each call, so a flag absent from the new list is
	 * cleared, and unknown strings are ignored. For example,
	 * ["wizard.can_access_wizard","management.app_view_devices"] sets canAccessAddDeviceWizard and
	 * canViewDevices and leaves the other two flags false. On a JSON error, values assigned before
	 * the failure remain.
	 */
	private void convertToUser(String res) {
		try {
			JSONObject resObject = new JSONObject(res);
			if(resObject.has("pk"))
				PK = resObject.getInt("pk");

			if(resObject.has("permissions")){

				JSONArray userPermissions = resObject.getJSONArray("permissions");
				this.userPermission = new UserPermission();
				for(int i = 0; userPermissions!=null && i<userPermissions.length(); i++){
					if(userPermissions.get(i) != null && userPermissions.get(i).toString() != null) {
						if (userPermissions.getString(i).equals("wizard.can_access_wizard")) {
							this.userPermission.canAccessAddDeviceWizard = true;
						}
						if (userPermissions.getString(i).equals("management.app_view_ip_camera")) {
							this.userPermission.setIpCamerasOptionAvailable(true);
						}
						if(userPermissions.getString(i).equals("management.ios_app_cto_rights")){
							this.userPermission.hasCtoRights = true;
						}
						if(userPermissions.getString(i).equals("management.app_view_devices")){
							this.userPermission.canViewDevices = true;
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	/**
	 * UserSession.refreshPanels calls this after a successful panel fetch made with the refresh
	 * token.
	 */
	void setRefreshToHeader() {
		this.header = this.refreshToken;
	}
	
	/**
	 * With no current panel this returns true without any request; otherwise only 200 or 201
	 * counts as success.
	 */
	boolean resetPanel() {
		PanelModel curPanel = UserSession.getInstance().getCurrentPanel();
		
		if(curPanel!=null){
				//reset panel
				WebService ws  = WebService.getInstance();
				int[] statusArr = new int[2];
				ws.resetPanel(statusArr);
				if(statusArr[0]!=200 && statusArr[0] != 201){
					return false;
				}
		}
		return true;
	}

	/**
	 * The header and refresh entries are set to "-1", not emptied; selectedPanel becomes -1 and
	 * the stored credentials become empty strings.
	 */
	void clearAuthStoredLocally(){
		GlobalMethods.setStringInPreference("header", "-1");
		GlobalMethods.setStringInPreference("refreshHeader", "-1");
		GlobalMethods.setIntInPreference("selectedPanel", -1);
		GlobalMethods.setStringInPreference("lastUser", "");
		GlobalMethods.setStringInPreference("lastAccountPassword", "");
	}
	
	public boolean startLogin() {		
    	WebService ws = WebService.getInstance();
    	String loginRes = ws.NewLogin(this.userAccount, this.passAccount);

		// Both are reset before parsing, so a failed login leaves the header as just "Bearer " and
		// the refresh token empty, not the previous values.
		header = "Bearer ";
		refreshToken = "";

		try {
			JSONObject resJsonObject = new JSONObject(loginRes);
			// Success depends only on access_token being present, and refresh_token is optional.
			// For example, {"access_token":"abc"} gives the header "Bearer abc" and an empty
			// refresh token.
			if(resJsonObject.has("access_token")){
				setAccessToken(resJsonObject.getString("access_token"));
				header += getAccessToken();
				GlobalMethods.setStringInPreference("header", header);
				if(resJsonObject.has("refresh_token")){
					refreshToken = resJsonObject.getString("refresh_token");
					GlobalMethods.setStringInPreference("refreshHeader", refreshToken);
				}
				GlobalMethods.setStringInPreference("lastUser", userAccount);
				GlobalMethods.setStringInPreference("lastAccountPassword", passAccount);
				return true;
			}
		}catch(Exception e){
			Log.d("NewLogin","catch2"+e.getMessage());
			e.printStackTrace();

		}
		return false;
	}
	
	/**
	 * Unlike startLogin, the header and refresh token are replaced only when the response has
	 * access_token. On success the user and password are restored from preferences when those
	 * entries are non-empty.
	 */
	boolean refreshLogin() {
    	WebService ws = WebService.getInstance();
    	int statusArr[] = new int[2];
    	String refreshRes = ws.RefreshLogin(refreshToken, statusArr);

		try {
			JSONObject resJsonObject = new JSONObject(refreshRes);
			if(resJsonObject.has("access_token")){

				setAccessToken(resJsonObject.getString("access_token"));
				header = "Bearer " + getAccessToken();
				// Cleared so that a response without a new refresh_token leaves it empty, not the
				// one just used.
				refreshToken = "";

				GlobalMethods.setStringInPreference("header", header);
				if(resJsonObject.has("refresh_token")){
					refreshToken = resJsonObject.getString("refresh_token");
					GlobalMethods.setStringInPreference("refreshHeader", refreshToken);
				}
				if(!GlobalMethods.getStringInPreference("lastUser", "").equals("")){
					userAccount = GlobalMethods.getStringInPreference("lastUser", "");
				}
				if(!GlobalMethods.getStringInPreference("lastAccountPassword", "").equals("")){
					passAccount = GlobalMethods.getStringInPreference("lastAccountPassword", "");
				}
				return true;
			}
		} catch (JSONException e) {
			Log.d("NewLogin","catch2"+e.getMessage());
			e.printStackTrace();
		}
		return false;

	}

	public String getAccessToken() {
		return accessToken;
	}

	public void saveInfoLocally() {
		GlobalMethods.setStringInPreference("lastUser", userAccount);
		GlobalMethods.setStringInPreference("lastAccountPassword", passAccount);
		GlobalMethods.setStringInPreference("header", header);
	}
	
	/**
	 * Only a 401 status is treated as an expired session; every other status, including errors,
	 * returns true.
	 */
	public boolean checkSession() {
    	WebService ws = WebService.getInstance();
    	int[] statusArr = new int[2];
    	ws.TestSession(this.header, statusArr);
		if (statusArr[0] == 401)
			return false;
		return true;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getPassAccount() {
		return passAccount;
	}

	public void setPassAccount(String passAccount) {
		this.passAccount = passAccount;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	/**
	 * A null token is ignored and the previous one is kept; a non-null token is also passed to
	 * LoginManager so both hold the same value.
	 */
	private void setAccessToken(String access_token) {
		if(access_token!=null){
			this.accessToken = access_token;
			LoginManager.Companion.get().setAccessToken(this.accessToken);
		}

	}
}
