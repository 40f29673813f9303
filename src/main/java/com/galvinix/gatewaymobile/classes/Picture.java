/*
 * Holds one picture record, filled from a server JSON object and shown through an ImageView with
 * an optional cached Bitmap. The JSON constructor goes through convertJsonToPictureObject, which
 * calls setDate to turn the UTC timestamp into local display strings and an epoch value. Pictures
 * can be chained through next and previous references, where each setter updates only this
 * object's link. deletePictureServer sends this picture's id to the PicWebService singleton and
 * reports success from the HTTP status. The static fields are shared by every instance rather than
 * held per picture.
 */
package com.galvinix.gatewaymobile.classes;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.server.PicWebService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Picture {

    private String key;
    private String controlPanel;
    private String panelTime;
    /**
     * Milliseconds since the epoch of the parsed UTC timestamp, set only by setDate, so it stays 0
     * when no timestamp parsed.
     */
    private long picEpoch;
    private String picTime;
    private String picDate;
    /**
     * Boxed, so it stays null when the JSON carries no event key.
     */
    private Long event;
    private String mac;
    private int area;
    private int frame;
    private long id;
    private String zoneName;
    private String path;
    private int zone;
    private int pictureType;
    private int picIdx;
    private int picTotal;
    private int counter = 0;
    private ImageView myView;
    /**
     * Neighbour links for walking a sequence of pictures; setting one side does not set the other
     * object's matching link.
     */
    private Picture NextPicture = null;
    private Picture PreviousPicture = null;
    private Bitmap myBitmapCache = null;

    public static int selectedItemAdapter;
    /**
     * Class-wide state: selectedPage starts at 1 and newPicId at -1 before any code changes them.
     */
    public static int selectedPage=1;
    public static int listMode;
    public static long newPicId = -1;
    public static String nextPage;


    public Picture(){}

    /**
     * The int id is widened into the long field; nothing else is set, so the date fields and the
     * rest keep their defaults.
     */
    public Picture(int id, String path){
        this.id =id;
        this.path = path;
    }

    public Picture(JSONObject jsonObject){
        convertJsonToPictureObject(jsonObject);
    }

    public ImageView getMyView() {
        return myView;
    }

    public void setMyView(ImageView myView) {
        this.myView = myView;
    }

    public Bitmap getMyBitmapCache() {
        return myBitmapCache;
    }

    public void setMyBitmapCache(Bitmap myBitmapCache) {
        this.myBitmapCache = myBitmapCache;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getControlPanel() {
        return controlPanel;
    }

    public void setControlPanel(String controlPanel) {
        this.controlPanel = controlPanel;
    }

    public String getPanelTime() {
        return panelTime;
    }

    public void setPanelTime(String panelTime) {
        this.panelTime = panelTime;
    }

    public long getPicEpoch() {
        return picEpoch;
    }

    public void setPicEpoch(long picEpoch) {
        this.picEpoch = picEpoch;
    }

    public String getPicTime() {
        return picTime;
    }

    public void setPicTime(String picTime) {
        this.picTime = picTime;
    }

    public String getPicDate() {
        return picDate;
    }

    public void setPicDate(String picDate) {
        this.picDate = picDate;
    }

    public Long getEvent() {
        return event;
    }

    public void setEvent(Long event) {
        this.event = event;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public int getFrame() {
        return frame;
    }

    void setFrame(int frame) {
        this.frame = frame;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getZoneName() {
        return zoneName;
    }

    void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getPath() {
        return path;
    }

    void setPath(String path) {
        this.path = path;
    }

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    public int getPictureType() {
        return pictureType;
    }

    void setPictureType(int pictureType) {
        this.pictureType = pictureType;
    }

    int getPicIdx() {
        return picIdx;
    }

    void setPicIdx(int picIdx) {
        this.picIdx = picIdx;
    }

    public int getPicTotal() {
        return picTotal;
    }

    void setPicTotal(int picTotal) {
        this.picTotal = picTotal;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public Picture getPreviousPicture() {
        return PreviousPicture;
    }

    public void setPreviousPicture(Picture previousPicture) {
        PreviousPicture = previousPicture;
    }

    public Picture getNextPicture() {
        return NextPicture;
    }

    public void setNextPicture(Picture nextPicture) {
        NextPicture = nextPicture;
    }

    /**
     * Synchronized on this picture, so two threads cannot run this deletion on the same object at
     * once. The id is sent as its decimal string, and only slot 0 of the two-slot array is read as
     * the HTTP status. 200, 201 and 204 count as success, so a 404, or a slot the call leaves at
     * 0, returns false.
     */
    public synchronized boolean deletePictureServer() {
        int[] responseCode=new int[2];
        PicWebService.getInstance().deletePicture(""+getId(),responseCode);
        boolean response=responseCode[0]==200 || responseCode[0]==201 || responseCode[0]==204;

        return response;
    }

    /**
     * Tries the whole-second UTC pattern first, then the fractional one cut to milliseconds. If neither
     * parses, picDate, picTime and picEpoch keep their old values.
     */
    public void setDate(String date) {
        SimpleDateFormat format;
        Date newdate = GlobalMethods.getDateByFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",date);
        if(newdate==null){
            // Cuts a longer fraction down to three digits so the SSS field reads milliseconds:
            // ".1234567Z" becomes ".123Z", while exactly three digits pass through unchanged.
            newdate = GlobalMethods.getDateByFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",date.replaceFirst("\\.(\\d{3})\\d*Z$", ".$1Z"));
        }
        if(newdate!=null) {
            format = new SimpleDateFormat("yyyy,EEE MMM dd", Locale.getDefault());
            SimpleDateFormat format2 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            // The display strings come from the local-time date in the device locale, while
            // picEpoch keeps the instant parsed as UTC, so the epoch does not shift with the zone
            // conversion.
            Date formatedDate=GlobalMethods.convertDateToLocal(newdate, "UTC");
            picDate = format.format(formatedDate.getTime());
            picTime = format2.format(formatedDate.getTime());
            picEpoch = newdate.getTime();
        }
    }

    /**
     * Each key is read only if present, so absent keys leave fields at their defaults. A
     * JSONException from a wrongly typed value stops parsing at that key: fields set earlier keep
     * their values, later ones are skipped, and the exception is only printed.
     */
    private void convertJsonToPictureObject(JSONObject jsonobject){
        try {
            if(jsonobject.has("id"))
                this.setId(jsonobject.getLong("id"));
            // The created timestamp is a fallback used only when panel_time is present but JSON
            // null; with no panel_time key at all, no date is set.
            if(jsonobject.has("panel_time")){
                if(!jsonobject.isNull("panel_time")){
                    this.setDate(""+jsonobject.getString("panel_time"));
                }
                else if(jsonobject.has("created")) {
                    this.setDate("" + jsonobject.getString("created"));

                }
            }
            // Kept as the raw server string, next to the values setDate derived from it.
            if (jsonobject.has("panel_time")) {
                this.panelTime = jsonobject.getString("panel_time");
            }
            if (jsonobject.has("url")) {
                this.setPath(jsonobject.getString("url"));
            }
            if (jsonobject.has("control_panel")) {
                this.controlPanel = jsonobject.getString("control_panel");
            }
            if (jsonobject.has("zone")) {
                this.setZone(jsonobject.getInt("zone"));
            }
            if (jsonobject.has("zone_name")) {
                this.setZoneName(jsonobject.getString("zone_name"));
            }
            if (jsonobject.has("event")) {
                this.event = jsonobject.getLong("event");
            }
            if (jsonobject.has("key")) {
                this.key = jsonobject.getString("key");
            }
            if (jsonobject.has("type")) {
                this.setPictureType(jsonobject.getInt("type"));
            }
            if (jsonobject.has("frame")) {
                // Frame is set only when Converter.parseInt accepts its string form; calling
                // getInt on a non-numeric string would throw JSONException and end the rest of the
                // parse.
                if(Converter.parseInt(jsonobject.getString("frame"))!=null){
                    this.setFrame(jsonobject.getInt("frame"));
                }
            }
            if (jsonobject.has("area")) {
                if(Converter.parseInt(jsonobject.getString("area"))!=null){
                    this.setArea(jsonobject.getInt("area"));
                }
            }
            // picIdx is the key PictureAlarm sorts its pictures by.
            if (jsonobject.has("pic_index")) {
                this.setPicIdx(jsonobject.getInt("pic_index"));
            }
            if (jsonobject.has("pic_total")) {
                this.picTotal= jsonobject.getInt("pic_total");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
