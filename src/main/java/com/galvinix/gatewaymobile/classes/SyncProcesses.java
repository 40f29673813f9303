/*
 * Provides one eagerly created singleton whose methods add, remove or clear items in shared model
 * lists under a lock. Every method has the same shape: it returns silently on a null list, wraps
 * the list with Collections.synchronizedList, then changes it through the wrapper while holding
 * the raw list's monitor. Each call builds a new wrapper, so the lasting lock is the raw list
 * object itself. Other code that touches these lists at the same time must synchronize on the same
 * list to be excluded.
 */
package com.galvinix.gatewaymobile.classes;

import com.galvinix.gatewaymobile.models.AreaModel;
import com.galvinix.gatewaymobile.models.KeypadModel;
import com.galvinix.gatewaymobile.models.OutputModel;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gatewaymobile.models.UserModel;
import com.galvinix.gatewaymobile.models.ZoneModel;
import com.galvinix.gatewaymobile.network.model.response.ReportChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

public class SyncProcesses {
    public static SyncProcesses getInstance() {
        return ourInstance;
    }

    private SyncProcesses() {
    }

    /**
     * Created at class load, so getInstance never returns null and needs no locking.
     */
    private static SyncProcesses ourInstance = new SyncProcesses();

    /**
     * ConcurrentModificationException is unchecked, so this throws clause does not force callers
     * to catch it. A null zone is added like any other element.
     */
    public void syncAddZoneToList(ArrayList<ZoneModel> zoneList, ZoneModel zone) 
			throws ConcurrentModificationException {
    	if(zoneList==null){
    		return;
    	}
        // The wrapper's own mutex is the wrapper, a new object on every call, so by itself it
        // excludes nothing; the synchronized block on zoneList is what gives the exclusion.
        List<ZoneModel> list = Collections.synchronizedList(zoneList);
        synchronized (zoneList) {
        	list.add(zone);
        }
    }

    public void syncAddNotificationToList(ArrayList<Notification> notifications,
                                          Notification notification)
            throws ConcurrentModificationException {
        if(notifications==null){
            return;
        }
        List<Notification> list = Collections.synchronizedList(notifications);
        synchronized (notifications) {
            list.add(notification);
        }
    }

    public void syncAddPanelsToList(ArrayList<PanelModel> panelsList, PanelModel panel) 
			throws ConcurrentModificationException {
    	if(panelsList==null){
    		return;
    	}
        List<PanelModel> list = Collections.synchronizedList(panelsList);
        synchronized (panelsList) {
        	list.add(panel);
        }		
	}

    /**
     * Appends all panels in order under one lock, so other code locking the list never sees a
     * partial batch. A null panels argument fails inside addAll instead of being skipped like a
     * null target list.
     */
    public void syncAddPanelsToList(ArrayList<PanelModel> panelsList, ArrayList<PanelModel> panels) 
			throws ConcurrentModificationException {
    	if(panelsList==null){
    		return;
    	}
        List<PanelModel> list = Collections.synchronizedList(panelsList);
        synchronized (panelsList) {
        	list.addAll(panels);
        }
    }

    public void syncAddUserPanelNotificationToList(ArrayList<UserPanel.NotificationsFilter.Notification> notificationsList, 
    		UserPanel.NotificationsFilter.Notification notification)	throws ConcurrentModificationException {
    	if(notificationsList==null){
    		return;
    	}
        List<UserPanel.NotificationsFilter.Notification> list = Collections.synchronizedList(notificationsList);
        synchronized (notificationsList) {
        	list.add(notification);
        }
    }

    public void syncAddEventsToList(ArrayList<Event> eventsList, Event event) 
			throws ConcurrentModificationException {
    	if(eventsList==null){
    		return;
    	}
        List<Event> list = Collections.synchronizedList(eventsList);
        synchronized (eventsList) {
        	list.add(event);
        }		
    }

    public void syncAddAreaToList(ArrayList<AreaModel> areasList, AreaModel area) 
			throws ConcurrentModificationException {
    	if(areasList==null){
    		return;
    	}
        List<AreaModel> list = Collections.synchronizedList(areasList);
        synchronized (areasList) {
        	list.add(area);
        }
    }

    public void syncAddTroubleToList(ArrayList<TotalTrouble> troublesList, TotalTrouble trouble) 
			throws ConcurrentModificationException {
    	if(troublesList==null){
    		return;
    	}
        List<TotalTrouble> list = Collections.synchronizedList(troublesList);
        synchronized (troublesList) {
        	list.add(trouble);
        }	
    }
    

    public void syncAddMeasurementToList(ArrayList<Measurement> measurementsList, Measurement measurement) 
			throws ConcurrentModificationException {
    	if(measurementsList==null){
    		return;
    	}
        List<Measurement> list = Collections.synchronizedList(measurementsList);
        synchronized (measurementsList) {
        	list.add(measurement);
        }
    }

    public void syncAddOutputToList(ArrayList<OutputModel> outputsList, OutputModel output) 
			throws ConcurrentModificationException {
    	if(outputsList==null){
    		return;
    	}
        List<OutputModel> list = Collections.synchronizedList(outputsList);
        synchronized (outputsList) {
        	list.add(output);
        }		
    }

    /**
     * Removes by position and shifts later areas down by one; an index outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    public void syncRemoveAreaFromList(ArrayList<AreaModel> areasList, int positionToDelete) 
			throws ConcurrentModificationException {
    	if(areasList==null){
    		return;
    	}
        List<AreaModel> list = Collections.synchronizedList(areasList);
        synchronized (areasList) {
        	list.remove(positionToDelete);
        }
    }

    public void syncAddLatestMeasurement(ArrayList<PanelModel.LatestMeasurement> measurementsList, PanelModel.LatestMeasurement measurement)
			throws ConcurrentModificationException {
    	if(measurementsList==null){
    		return;
    	}
        List<PanelModel.LatestMeasurement> list = Collections.synchronizedList(measurementsList);
        synchronized (measurementsList) {
        	list.add(measurement);
        }
    }

    /**
     * Clears in place, so every holder of this same list object sees it empty afterwards.
     */
    public void syncClearPictures(ArrayList<Picture> pictures)
			throws ConcurrentModificationException {
    	if(pictures==null){
    		return;
    	}
        List<Picture> list = Collections.synchronizedList(pictures);
        synchronized (pictures) {
        	list.clear();
        }
    }

    public void syncAddPictures(ArrayList<Picture> picturesList, Picture picture)
			throws ConcurrentModificationException {
    	if(picturesList==null){
    		return;
    	}
        List<Picture> list = Collections.synchronizedList(picturesList);
        synchronized (picturesList) {
        	list.add(picture);
        }
    }

    public void syncAddUserPanel(ArrayList<UserPanel> panels, UserPanel panel)
			throws ConcurrentModificationException {
    	if(panels==null){
    		return;
    	}
        List<UserPanel> list = Collections.synchronizedList(panels);
        synchronized (panels) {
        	list.add(panel);
        }
    }



    public void syncAddReportChannel(ArrayList<ReportChannel> channels, ReportChannel channel)
			throws ConcurrentModificationException {
    	if(channels==null){
    		return;
    	}
        List<ReportChannel> list = Collections.synchronizedList(channels);
        synchronized (channels) {
        	list.add(channel);
        }
    }


    public void syncAddEmergencyPhone(ArrayList<EmergencyPhone> emergencyPhones,
    		EmergencyPhone emergencyPhone)
			throws ConcurrentModificationException {
    	if(emergencyPhones==null){
    		return;
    	}
        List<EmergencyPhone> list = Collections.synchronizedList(emergencyPhones);
        synchronized (emergencyPhones) {
        	list.add(emergencyPhone);
        }
    }


    /**
     * Same effect as syncAddZoneToList: a null list is skipped, otherwise the zone is appended
     * under the list's lock.
     */
    public void syncAddZone(ArrayList<ZoneModel> zoneList, ZoneModel zone)
			throws ConcurrentModificationException {
		if(zoneList==null){
			return;
		}
		List<ZoneModel> list = Collections.synchronizedList(zoneList);
		synchronized (zoneList) {
			list.add(zone);
		}
	}

    public void syncAddKeypadToList(ArrayList<KeypadModel> keypadsList, KeypadModel keypad)
			throws ConcurrentModificationException {
    	if(keypadsList==null){
    		return;
    	}
        List<KeypadModel> list = Collections.synchronizedList(keypadsList);
        synchronized (keypadsList) {
        	list.add(keypad);
        }		
	}

    public void syncAddUserToList(ArrayList<UserModel> usersList, UserModel user)
			throws ConcurrentModificationException {
    	if(usersList==null){
    		return;
    	}	
        List<UserModel> list = Collections.synchronizedList(usersList);
        synchronized (usersList) {
        	list.add(user);
        }	
    }

    /**
     * The int second argument selects this overload over the AreaModel one; the value is boxed to
     * Integer on add.
     */
    public void syncAddAreaToList(ArrayList<Integer> areaList, int area){
		if(areaList==null){
			return;
		}
		List<Integer> list = Collections.synchronizedList(areaList);
		synchronized (areaList) {
			list.add(area);
		}
	}

	/**
	 * Empties the list in place and holds its lock while doing so.
	 */
	public void syncRemoveAreas(ArrayList<Integer> areaList){
		if(areaList==null){
			return;
		}
		List<Integer> list = Collections.synchronizedList(areaList);
		synchronized (areaList) {
			list.clear();
		}
	}

}
