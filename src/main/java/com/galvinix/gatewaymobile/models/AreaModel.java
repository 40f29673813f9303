/*
 * Holds one alarm area's configuration and live state: delays, readiness flags, a state string and
 * the zones assigned to it. convertConfigToArea and addZoneToArea fill it from JSON, matching zone
 * ids against a shared zone list. updateAreaInServer sends the request chosen by tryProcessType
 * and maps the server's reply onto state through setState, which broadcasts sound and state-change
 * intents on transitions. updateAreaUI then acts on processType, and decCurrent_exit_delay counts
 * the matching exit delay down by one per call. The static fields eventCode, isPanicAlarm and
 * isTimerInProcesses are shared by every instance.
 */
package com.galvinix.gatewaymobile.models;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.classes.SyncProcesses;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;
import com.galvinix.gatewaymobile.server.AreaWebService;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaModel {

	public static final String TAG = "Area";

	public static String outsideAreaId = "-1";

	private int id;
	private String name;
	private int exitDelayTime;
	/**
	 * Remaining arm exit countdown; reset to exitDelayTime by setExitDelayTime, by updateAreaUI
	 * and when decCurrent_exit_delay reaches the end.
	 */
	private long current_exit_delay;
	/**
	 * Remaining stay exit countdown, handled like current_exit_delay but against
	 * stayExitDelayTime.
	 */
	private long current_stay_exit_delay;
	private int stayExitDelayTime;
	private boolean zone24H_alarm;
	private boolean ready_to_arm;
	private boolean ready_to_stay;
	/**
	 * Shared across all areas; updateAreaUI sets it when an arm or stay countdown starts, and
	 * nothing in this class clears it.
	 */
	public static boolean isTimerInProcesses = false;
	private boolean zone_alarm;
	private String zone_assigned_to_area;
	private String user_assigned_to_area;
	/**
	 * Per-area countdown flag: set when arm or stay starts, cleared when the countdown ends or on
	 * disarm; while set, setState plays no armed or stay_armed sound.
	 */
	private boolean isTimerInProcess;

	private boolean isCheckBypassProcess = false;
	/**
	 * "none" marks the state as not yet known, so setState stays silent on the first real state it
	 * receives.
	 */
	private String state = "none";
	private boolean isShowProgressBar = false;
	/**
	 * Picks the request in updateAreaInServer: "arm", "FORCE", "stay" or "forcestay", and any
	 * other value is sent as a disarm.
	 */
	private String tryProcessType = "none";
	/**
	 * Read by updateAreaUI ("arm", "stay" or "disarm") and rewritten by refreshReadyArmOrStay.
	 */
	private String processType = "none";

	/**
	 * Holds references to zone objects taken from the caller's full zone list.
	 */
	private ArrayList<ZoneModel> zones = new ArrayList<>();

	/**
	 * Compared by forceTimeOut against "3401" and "3441"; it must be set before that method runs.
	 */
	public static String eventCode;
	public static boolean isPushAccepted;
	/**
	 * Panic value shared by all areas; setPanicAlarm compares it with the new value, and
	 * updateAreaUI checks it for 1.
	 */
	public static int isPanicAlarm;

	/**
	 * The key is "areas" followed by the current panel's key mac, so it differs from panel to
	 * panel.
	 */
	static String getAreaConfigKey() {
		return "areas" + UserSession.getInstance().getCurrentPanel().getKeyMac();
	}

	/**
	 * Broadcasts only when the stored value is nonzero and differs from the new one: a previous 2
	 * sends soundAction 4, and any other previous value sends soundAction 1 plus the stop-siren
	 * intent. For example, 1 to 0 sends soundAction 1 and stop siren, while 0 to 2 sends nothing.
	 */
	public static void setPanicAlarm(int panic_alarm) {

		if(isPanicAlarm != 0)
			if(isPanicAlarm != panic_alarm){
				if (isPanicAlarm == 2) {
					Intent intent = new Intent(GatewayMobile.currentPackage+".sound.action");
					intent.putExtra("soundAction", 4);
					GatewayMobile.getInstance().sendBroadcast(intent);
				}else{
					Intent intent = new Intent(GatewayMobile.currentPackage+".sound.action");
					intent.putExtra("soundAction", 1);
					GatewayMobile.getInstance().sendBroadcast(intent);
					GatewayMobile.getInstance().sendBroadcast(new Intent(GatewayMobile.currentPackage + ".stop.siren"));
				}
			}
		// Stored after the comparison, so the next call compares against this value.
		isPanicAlarm = panic_alarm;
	}

	public String getTryProcessType() {
		return tryProcessType;
	}

	public void setTryProcessType(String tryProcessType) {
		this.tryProcessType = tryProcessType;
	}

	public String getZone_assigned_to_area() {
		return zone_assigned_to_area;
	}

	private void setZone_assigned_to_area(String zone_assigned_to_area) {
		this.zone_assigned_to_area = zone_assigned_to_area;
	}

	public String getUser_assigned_to_area() {
		return user_assigned_to_area;
	}

	private void setUser_assigned_to_area(String user_assigned_to_area) {
		this.user_assigned_to_area = user_assigned_to_area;
	}

	public boolean isCheckBypassProcess() {
		return isCheckBypassProcess;
	}

	public void setIsCheckBypassProcess(boolean isCheckBypassProcess) {
		this.isCheckBypassProcess = isCheckBypassProcess;
	}

	public boolean getIsTimerInProcess()
	{
		return isTimerInProcess;
	}

	public void setIsTimerInProcess(boolean isTimerInProcess)
	{
		this.isTimerInProcess = isTimerInProcess;
	}

	public String getProcessType() {
		return processType;
	}

	public void setProcessType(String processType) {
		this.processType = processType;
	}

	public long getCurrent_exit_delay() {
		return current_exit_delay;
	}

	public void setCurrent_exit_delay(long current_exit_delay) 
	{
		this.current_exit_delay = current_exit_delay;
	}



	public boolean isShowProgressBar() {
		return isShowProgressBar;
	}

	public void setIsShowProgressBar(boolean isShowProgressBar) {
		this.isShowProgressBar = isShowProgressBar;
	}

	public AreaModel(){

	}

	public ArrayList<ZoneModel> getZones() {
		return zones;
	}

	/**
	 * The list is recreated if null, and the add goes through SyncProcesses; any exception is
	 * printed and swallowed, so the zone may not be added.
	 */
	public void addZone(ZoneModel zone) {

		if(zones == null){
			zones = new ArrayList<>();
		}
		try{
			SyncProcesses.getInstance().syncAddZone(zones, zone);
		} catch (ConcurrentModificationException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public int getExitDelayTime() {
		return exitDelayTime;
	}

	/**
	 * Also resets the live countdown to the new full delay; convertConfigToArea calls it when the
	 * config has "exitDelayTime".
	 */
	void setExitDelayTime(int exitDelayTime) {
		this.exitDelayTime = exitDelayTime;
		Log.d("testArm1","current_exit_delay-3"+current_exit_delay);
		current_exit_delay = exitDelayTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isReady_to_arm() {
		return ready_to_arm;
	}

	void setReady_to_arm(boolean ready_to_arm) {
		this.ready_to_arm = ready_to_arm;
	}

	public boolean isReady_to_stay() {
		return ready_to_stay;
	}

	void setReady_to_stay(boolean ready_to_atay) {
		this.ready_to_stay = ready_to_atay;
	}

	public String getState() {
		return state;
	}

	/**
	 * Sounds play only when the old state is not "none" and the new one differs, compared
	 * case-insensitively. "armed" sends soundAction 2 plus the area change broadcast, "disarmed"
	 * sends soundAction 1 plus stop siren, and "stay_armed" sends soundAction 3 plus the change
	 * broadcast; both armed cases are skipped while the countdown flag is set. For example,
	 * "disarmed" to "armed" with no timer plays sound 2, while "none" to "armed" is silent.
	 */
	public void setState(String state) {

		Context context = GatewayMobile.getInstance();
		if(state!=null && !this.state.equals("none") && state.equalsIgnoreCase("armed") && !this.state.equalsIgnoreCase("armed") && !getIsTimerInProcess()){
			Intent intent = new Intent(GatewayMobile.currentPackage+".sound.action");
			intent.putExtra("soundAction", 2);
			context.sendBroadcast(intent);
			sendChangeStateBroadcast(context);
		}else if (state != null && !this.state.equals("none") && state.equalsIgnoreCase("disarmed") && !this.state.equalsIgnoreCase
				("disarmed")){
            Intent intent = new Intent(GatewayMobile.currentPackage + ".sound.action");
            intent.putExtra("soundAction", 1);
            context.sendBroadcast(intent);
            context.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".stop.siren"));
        }else if(state!=null && !this.state.equals("none") && state.equalsIgnoreCase("stay_armed") && !this.state.equalsIgnoreCase
                ("stay_armed") && !getIsTimerInProcess()){
	        Intent intent = new Intent(GatewayMobile.currentPackage+".sound.action");
			intent.putExtra("soundAction", 3);
			context.sendBroadcast(intent);
			sendChangeStateBroadcast(context);
		}

		// Assigned whether or not a broadcast was sent.
		this.state = state;
	}

	/**
	 * The receiver gets this area's id in the "areaId" extra; nothing is sent if the context is
	 * null.
	 */
	private void sendChangeStateBroadcast(Context context) {
		Intent intent = new Intent(GatewayMobile.currentPackage + ".change.state.area");
		intent.putExtra("areaId", getId());
		if(context != null)
			context.sendBroadcast(intent);
	}

	public int getStayExitDelayTime() {
		return stayExitDelayTime;
	}

	void setStayExitDelayTime(int stayExitDelayTime) {
		this.stayExitDelayTime = stayExitDelayTime;
		Log.d("testArm","current_exit_delay-3"+current_exit_delay);
		current_stay_exit_delay = stayExitDelayTime;
	}

	public long getCurrent_stay_exit_delay() {
		return current_stay_exit_delay;
	}

	public void setCurrent_stay_exit_delay(long current_stay_exit_delay) {
		this.current_stay_exit_delay = current_stay_exit_delay;
	}

	public boolean isZone24H_alarm() {
		return zone24H_alarm;
	}

	void setZone24H_alarm(boolean zone24h_alarm) {
		zone24H_alarm = zone24h_alarm;
	}

	public boolean isZone_alarm() {
		return zone_alarm;
	}

	void setZone_alarm(boolean zone_alarm) {
		this.zone_alarm = zone_alarm;
	}

	/**
	 * Only the exact state strings listed are matched; any other state leaves both countdowns
	 * untouched. With exitDelayTime 30, calls 1 to 29 take the value from 30 down to 1, and call
	 * 30 clears the timer flag and resets it to 30.
	 */
	public void decCurrent_exit_delay() 
	{
		if(getState().equals("arm in progress") || getState().equals(
				"arm_in_progress") || getState().equals("ARM_IN_PROGRESS") ||
				getState().equals("armed")){
			if (current_exit_delay > 1) {
				current_exit_delay = current_exit_delay - 1;
			} else {
				isTimerInProcess = false;
				current_exit_delay = exitDelayTime;
			}
		}
		else if(getState().equals("arm_stay_in_progress") || getState().equals
				("stay arm in progress") || getState().equals("ARM_STAY_IN_PROGRESS") || getState().equals("stay") || getState
				().equals
				("stay_armed")){
			// The stay countdown follows the same steps against stayExitDelayTime.
			if (current_stay_exit_delay > 1) {
				current_stay_exit_delay = current_stay_exit_delay - 1;
			} else {
				isTimerInProcess = false;
				current_stay_exit_delay = stayExitDelayTime;
			}
		}
	}

	/**
	 * Setting the remaining delay to 1 makes the next decCurrent_exit_delay call end that
	 * countdown; event codes other than the two checked do nothing.
	 */
	public void forceTimeOut(){
		if(eventCode.equals("3401"))
			current_exit_delay = 1;
		else if(eventCode.equals("3441"))
			current_stay_exit_delay = 1;
	}

	/**
	 * A null listener makes this a no-op, as does any processType other than "arm", "stay" or
	 * "disarm".
	 */
	public void updateAreaUI(CallToMainInterface mListener) {
		if (mListener == null) {
			return;
		}

		// The matching countdown is reset to its full length before startArm, so the listener
		// starts counting from the configured delay.
		if (processType.equals("arm") || processType.equals("stay")) {
			isTimerInProcess = true;
			if(processType.equals("arm")){
				setCurrent_exit_delay(exitDelayTime);
			} else {
				setCurrent_stay_exit_delay(stayExitDelayTime);
			}
			Log.i("FragmentArea", "Area updateAreaUI startArm");
			mListener.startArm(this);
			isTimerInProcesses = true;

		} else if (processType.equals("disarm")) {
			isTimerInProcess = false;
			// When isPanicAlarm is 1, the status of every area is refreshed through
			// getAreasStatus(true); otherwise only this area is refreshed.
			if(isPanicAlarm == 1){
				mListener.getAreasStatus(true);
			} else {
				mListener.getAreaStatusById(this);
			}
		}
	}

	/**
	 * Synchronized per area, so two requests for the same area cannot overlap. Returns true only
	 * when the server reply is a success status; on failure, msgError[0] may receive the server's
	 * "message" text.
	 */
	public synchronized boolean updateAreaInServer(Context context, String code, String[] msgError) {

		AreaWebService aws = AreaWebService.getInstance();
		String jsonString;
		JSONObject answer = null;
		// Out-parameter filled by the web service; only index 0, the HTTP status, is read here.
		int[] responseCode = new int[2];

		// Read once here because the FORCE, forcestay and default branches rewrite tryProcessType
		// before sending.
		String type = tryProcessType;

		int i = -1;
		// Maps the type string to a case: "arm" 0, "FORCE" 1, "stay" 2, "forcestay" 3; anything
		// else stays -1 and falls to the default branch.
		switch (type) {
            case "arm":
                i = 0;
                break;
            case "FORCE":
                i = 1;
                break;
            case "stay":
                i = 2;
                break;
            case "forcestay":
                i = 3;
                break;
        }

		switch (i){

            case 0:
                // Cases 0 and 2 pass false as the second argument, while cases 1 and 3 and the
                // default pass true.
                jsonString = aws.updateAreaState(this,
                        false, responseCode, code);

                // Arm and force accept 200 or 201; the stay branches accept only 200.
                if (responseCode[0] == 200 || responseCode[0] == 201) {

                    String newState = "";
                    // read the new state from the response
                    try {
                        // If the body fails to parse or lacks "state", newState stays empty, no
                        // state change is made and the method still returns true.
                        answer = new JSONObject(jsonString);
                        newState = answer.getString("state");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Server text "arm in progress" becomes "ARM_IN_PROGRESS", one of the
                    // spellings decCurrent_exit_delay counts down on.
                    if(this.tryProcessType.toUpperCase().equals("ARM") && newState.equals
                            ("arm in progress")){
                        setState("ARM_IN_PROGRESS");
                    }
                    // "DISARMED" matches setState's disarmed branch case-insensitively, so a
                    // known, non-disarmed area plays soundAction 1 and stops the siren.
                    if(newState.equals("disarmed")){
                        setState("DISARMED");
                    }
                }else if (responseCode[0] == 406) {
                    try {
                        JSONObject o = new JSONObject(jsonString);
                        if (o.has("message")) {
                            msgError[0] = o.getString("message");
                        }
                        return false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    // Any other status fails without a message.
                    return false;
                }
                break;
            case 1:
                // FORCE is rewritten to "arm" before sending, so the request and the check below
                // both see "arm", and it stays "arm" after return.
                setTryProcessType("arm");

                jsonString = aws.updateAreaState(this, true,
                        responseCode, code);

                if (responseCode[0] == 200 || responseCode[0] == 201) {

                    String newState2 = "";
                    try {
                        answer = new JSONObject(jsonString);
                        newState2 = answer.getString("state");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(this.tryProcessType.toUpperCase().equals("ARM") && newState2.equals
                            ("arm in progress")){
                        setState("ARM_IN_PROGRESS");
                    }
                    if(newState2.equals("disarmed")){
                        setState("DISARMED");
                    }
                }else if (responseCode[0] == 406) {
                    try {
                        JSONObject o = new JSONObject(jsonString);
                        if (o.has("message")) {
                            msgError[0] = o.getString("message");
                        }
                        return false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    return false;
                }
                break;
            case 2:
                jsonString = aws.updateAreaState(this,
                        false, responseCode, code);

                if (responseCode[0] == 200) {

                    String newState = "";
                    // read the new state from the response
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // Unlike the arm branch, a missing "state" key is checked first and leaves
                        // newState empty without an exception.
                        if(jsonObject.has("state")){
                            newState = jsonObject.getString("state");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(newState.equals("stay arm in progress")){
                        setState("ARM_STAY_IN_PROGRESS");
                    }

                }else if (responseCode[0] == 406) {

                    try {
                        JSONObject o = new JSONObject(jsonString);
                        if (o.has("message")) {
                            msgError[0] = o.getString("message");
                        }
                        return false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    return false;
                }

                break;
            case 3:
                // forcestay is rewritten to "stay" before sending, matching how FORCE becomes
                // "arm".
                setTryProcessType("stay");

                jsonString = aws.updateAreaState(this, true,
                        responseCode, code);

                if (responseCode[0] == 200) {

                    String newState3 = "";
                    // read the new state from the response
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        if(jsonObject.has("state")){
                            newState3 = jsonObject.getString("state");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(newState3.equals("stay arm in progress")){
                        setState("ARM_STAY_IN_PROGRESS");
                    }

                }else if (responseCode[0] == 406) {

                        try {
                            JSONObject o = new JSONObject(jsonString);
                            if (o.has("message")) {
                                msgError[0] = o.getString("message");
                            }
                            return false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return false;
                        }

                } else {
                    return false;
                }

                break;
            default:
                // Any unrecognized type, including "none" and "disarm", is rewritten to "disarm"
                // and sent as a disarm.
                this.tryProcessType = "disarm";
                jsonString = aws.updateAreaState(this,
                        true, responseCode, code);
                if (responseCode[0] == 200 || responseCode[0] == 201) {

                    String newState = "";
                    // read the new state from the response
                    try {
                        answer = new JSONObject(jsonString);
                        newState = answer.getString("state");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(this.tryProcessType.equals("arm") || this.tryProcessType
                            .equals("stay")){

                        if(newState.equals("arm in progress")){
                            setState("ARM_IN_PROGRESS");
                        } else if(newState.equals("stay arm in progress")){
                            setState("ARM_STAY_IN_PROGRESS");
                        }
                    }
                    if(newState.equals("disarmed")){
                        setState("DISARMED");
                    }
                } else {
                    // Unlike the other cases, every non-success status lands here, and the message
                    // is read from any parsable body; a null body fails with no message.
                    if (jsonString == null) {
                        return false;
                    }
                    try {
                        answer = new JSONObject(jsonString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (answer != null && answer.has("message")) {
                        try {
                            msgError[0] = answer.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
        }

		// Reached only after a success status in whichever case ran.
		return true;
	}

	/**
	 * Chooses the plain or forced variant from readiness: an arm-type processType becomes "arm"
	 * when ready_to_arm holds and "FORCE" otherwise, and stay types work the same way with
	 * ready_to_stay.
	 */
	private void refreshReadyArmOrStay() {
		if (processType == "FORCE" || processType == "arm") {
			if (ready_to_arm) {
				processType = "arm";
			} else {
				processType = "FORCE";
			}
		} else if (processType == "forcestay" || processType == "stay") {
			if (ready_to_stay) {
				processType = "stay";
			} else {
				processType = "forcestay";
			}
		}
	}

	public void checkBypass(CallToMainInterface mListener) {
		Log.d("forcearmProc", "checkBypass in area");
		// The listener must be non-null; this area is passed so the listener can check its zones.
		mListener.checkBypass(this);
	}

	/**
	 * Adds every zone that belongs to this area
	 */
	void fillZonesByAreaId(ArrayList<ZoneModel> zonesAll) {
		// Membership is decided by each zone's own area ids. Matches are appended through addZone
		// without clearing the list first.
		for (ZoneModel zone : zonesAll) {
			if (zone.isAraeIdExist(id))
				addZone(zone);
		}
	}

	/**
	 * Add zone to area by JSON object
	 *
	 * @param jsonAreaData JSON object contains zones id
	 * @param zonesAll     all zones which needs compare with zones from JSON
	 */
	public void addZoneToArea(JSONObject jsonAreaData, ArrayList<ZoneModel> zonesAll) {
		try {
			// Without a "zones" key the current zone list is left as it was.
			if (jsonAreaData.has("zones")) {
				JSONArray zoneIdsInArea = jsonAreaData.getJSONArray("zones");

				zones.clear();
				for (int i = 0; i < zoneIdsInArea.length(); i++) {
					// Each entry is turned into a string and parsed, so both 5 and "5" work; a
					// non-numeric entry is logged and skipped, so ["3","x",5] keeps ids 3 and 5.
					String id = zoneIdsInArea.get(i).toString();
					int idInt;
					try {
						idInt = Integer.valueOf(id);
					} catch (NumberFormatException e) {
						Log.d("catch", e.getMessage());
						continue;
					}

					// Every zone in zonesAll with a matching id is added, and ids not in zonesAll
					// are dropped; this adds directly rather than through addZone.
					for (ZoneModel zone : zonesAll) {
						if (idInt == zone.getId()) {
							zones.add(zone);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each key is read only if present, so missing keys keep their old values; a wrongly typed
	 * value throws and stops the fields read after it.
	 */
	void convertConfigToArea(JSONObject conf, ArrayList<ZoneModel> zonesAll) {
		try {
			if (conf.has("id"))
				setId(conf.getInt("id"));
			if (conf.has("name"))
				setName(conf.getString("name"));
			if (conf.has("exitDelayTime")) {
				Log.d("testArm1","call setExitDelayTime 3");
				setExitDelayTime(conf.getInt("exitDelayTime"));
			}
			if (conf.has("stayExitDelayTime"))
				setStayExitDelayTime(conf.getInt("stayExitDelayTime"));
			if (conf.has("userAssignedToArea"))
				setUser_assigned_to_area(conf.getString("userAssignedToArea"));
			if (conf.has("zoneAssignedToArea"))
				setZone_assigned_to_area(conf.getString("zoneAssignedToArea"));
			if (conf.has("zones")) {
				JSONArray zoneIdsInArea = conf.getJSONArray("zones");

				// Rebuilt the same way as addZoneToArea: cleared, then filled with each zone from
				// zonesAll whose id parses and matches.
				zones.clear();
				for (int i = 0; i < zoneIdsInArea.length(); i++) {
					String id = zoneIdsInArea.get(i).toString();
					int idInt;
					try {
						idInt = Integer.valueOf(id);
					} catch (NumberFormatException e) {
						Log.d("catch", e.getMessage());
						continue;
					}
					for (ZoneModel zone : zonesAll) {
						if (idInt == zone.getId()) {
							zones.add(zone);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void recreateZones() {
		// A new list replaces the old one instead of clearing it, so a caller still holding the
		// old list from getZones keeps its contents.
		zones = new ArrayList<>();
	}
}
