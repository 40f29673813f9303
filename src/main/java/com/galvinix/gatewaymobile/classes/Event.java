/*
 * Models one panel event: id, text, cid code, area, zone, control panel, timestamps and any
 * attached picture URLs. convertJsonToEventObjects fills the fields from a JSON object key by key.
 * For cid 1130, 1131 or 1133 on an EventAlarmPicture, it also adds PictureAlarm objects to that
 * instance's picture list. Subclasses provide getIcon. setUrl both stores the URL and appends it
 * to arrUrl with the current pictureId, so setPictureId must be called first.
 */
package com.galvinix.gatewaymobile.classes;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    public static final String TAG = "Event";
    protected int id;
    protected String text;
    /**
     * Static, so one value is shared by every Event; isNext() reads the separate per-instance next
     * field instead.
     */
    public static int myPage = 1;
    public static boolean isNext;
    /**
     * Stays null until the first setUrl, so getArrUrl can return null while getSizeOfUrlArray
     * returns 0.
     */
    private ArrayList<PicListAlarm> arrUrl = null;
    private int myArea;
    private int myZone;
    private int controlPanel;
    private String panelTime;

    public int getMyArea() {
        return myArea;
    }

    public void setMyArea(int myArea) {
        this.myArea = myArea;
    }

    public int getMyZone() {
        return myZone;
    }

    public void setMyZone(int myZone) {
        this.myZone = myZone;
    }

    public int getControlPanel() {
        return controlPanel;
    }

    public void setControlPanel(int controlPanel) {
        this.controlPanel = controlPanel;
    }

    public String getPanelTime() {
        return panelTime;
    }

    public void setPanelTime(String panelTime) {
        this.panelTime = panelTime;
    }

    public int getIcon() {
        // -1 means the base class supplies no icon; the subclasses override this.
        return -1;
    }

    private String created;

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public int getCid() {
        return cid;
    }

    /**
     * Private, so cid is set only from JSON.
     */
    private void setCid(int cid) {
        this.cid = cid;
    }

    private String param1;
    private String param2;
    private int cid;

    public boolean isNext() {
        return next;
    }

    void setNext(boolean next) {
        this.next = next;
    }

    private boolean next;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    private String pictureId;

    public String getPictureId() {
        return pictureId;
    }

    void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    private void addUrlToArray(String url, String pictureId) {
        if (arrUrl == null)
            arrUrl = new ArrayList<>();
        arrUrl.add(new PicListAlarm(pictureId, url));
    }

    public int getSizeOfUrlArray() {
        if (arrUrl != null)
            return arrUrl.size();
        return 0;
    }

    public ArrayList<PicListAlarm> getArrUrl() {
        return arrUrl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Each call appends another entry, so calling it twice with the same URL stores that URL
     * twice.
     */
    public void setUrl(String url) {
        this.url = url;
        addUrlToArray(url, getPictureId());
    }

    private long dateEpoch;

    public long getDateEpoch() {
        return dateEpoch;
    }

    // A 10-digit value is taken as seconds and stored in milliseconds
    void setDateEpoch(long dateEpoch) {

        // The length counts a minus sign, so -123456789 (ten characters) becomes -123456789000,
        // while a nine-digit seconds value is stored without scaling.
        if (("" + dateEpoch).length() == 10) {
            dateEpoch *= 1000;
            try {
                this.dateEpoch = dateEpoch;
            } catch (NumberFormatException ex) {
                Log.e("NumberFormatException", "message=" + ex.getMessage());
                this.dateEpoch = -1;
            }
        } else
            this.dateEpoch = dateEpoch;
    }

    private String url;

    /**
     * Missing keys leave fields unchanged. A value of the wrong type throws JSONException, which
     * stops parsing there and keeps the fields set so far.
     */
    public void convertJsonToEventObjects(JSONObject jsonObject) {
        try {

            if (jsonObject.has("id"))
                setId(jsonObject.getInt("id"));
            if (jsonObject.has("created"))
                this.created = jsonObject.getString("created");
            if (jsonObject.has("panel_time"))
                this.panelTime = jsonObject.getString("panel_time");
            if (jsonObject.has("cid"))
                setCid(jsonObject.getInt("cid"));
            if (jsonObject.has("text")) {
                setText(jsonObject.getString("text"));
            }
            if (jsonObject.has("control_panel")) {
                this.controlPanel = jsonObject.getInt("control_panel");
            }
            if (jsonObject.has("zone")) {
                this.myZone = jsonObject.getInt("zone");
            }
            if (jsonObject.has("area")) {
                this.myArea = jsonObject.getInt("area");
            }
            // If the JSON has no cid, the cid already held (0 by default) is tested here.
            if (cid == 1130 || cid == 1133 || cid == 1131) {

                // Only an EventAlarmPicture takes the pictures; other event types ignore the key.
                if (jsonObject.has("pictures") && this instanceof EventAlarmPicture) {
                    JSONArray picturesArray = jsonObject.getJSONArray("pictures");

                    // Pictures are appended in array order after any pictures already in the list.
                    for (int d = 0; d < picturesArray.length(); d++) {
                        JSONObject jsonObject1 = picturesArray.getJSONObject(d);
                        PictureAlarm pictureAlarm = new PictureAlarm(jsonObject1);
                        ((EventAlarmPicture) this).getArrPic().add(pictureAlarm);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
