/*
 * Fetches one zone's sensor history through WebService and turns it into measurement lists sorted
 * by time. GetMeasurement sends the zone id, interfaceNum, duration (default "hour") and offset
 * (default 0), then stores the rows for the kind chosen by paramsType. GetMeasurementPrev probes
 * the page at offset plus one and records only whether it has data, in isPreExist. Parsing
 * rebuilds all four lists but fills only the matching one, adding each item through the
 * SyncProcesses singleton and sorting by panel time at the end.
 */
package com.galvinix.gatewaymobile.models;

import android.util.Log;

import com.galvinix.gatewaymobile.classes.AirPressure;
import com.galvinix.gatewaymobile.classes.CleanAir;
import com.galvinix.gatewaymobile.classes.Humidity;
import com.galvinix.gatewaymobile.classes.Measurement;
import com.galvinix.gatewaymobile.classes.SyncProcesses;
import com.galvinix.gatewaymobile.classes.Temperature;
import com.galvinix.gatewaymobile.server.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneMeasureModel extends ZoneModel {
    private ArrayList<Measurement> arrTemperature;
    private ArrayList<Measurement> arrHumidity;
    private ArrayList<Measurement> arrAirPressure;
    private ArrayList<Measurement> arrCleanAir;
    /**
     * Passed as-is to getMeasurementByType together with the zone id, duration and offset.
     */
    private String interfaceNum;
    private String duration = "hour";
    /**
     * Page offset sent with each request; GetMeasurementPrev asks for offset+1 without changing
     * this field.
     */
    private int offset = 0;
    /**
     * Set true when a request returns a non-empty array, and false when a 200/201 reply is empty
     * or unparsable; other statuses leave it unchanged. GetMeasurement and GetMeasurementPrev both
     * write it, so it reflects whichever ran last.
     */
    private boolean isPreExist;
    /**
     * Chooses which list convertToMeasurement fills: 0 humidity, 1 temperature, 2 air pressure, 3
     * clean air; any other value fills none.
     */
    private int paramsType;

    public ZoneMeasureModel(int zone_id)
    {
        // The id lives in the ZoneMeasureModel's ZoneModel superclass and is sent as text in every
        // request.
        this.setId(zone_id);
        arrTemperature = new ArrayList<>();
        arrHumidity = new ArrayList<>();
        arrAirPressure = new ArrayList<>();
        arrCleanAir = new ArrayList<>();
    }

    public boolean isPreExist() {
        return isPreExist;
    }

    public void setPreExist(boolean preExist) {
        isPreExist = preExist;
    }

    public int getParamsType() {
        return paramsType;
    }

    public void setParamsType(int paramsType) {
        this.paramsType = paramsType;
    }

    public ArrayList<Measurement> getArrCleanAir(){
        return arrCleanAir;
    }
    public void setArrCleanAir(ArrayList<Measurement> arrCleanAir){
        this.arrCleanAir = arrCleanAir;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getInterfaceNum() {
        return interfaceNum;
    }

    public void setInterfaceNum(String interfaceNum) {
        this.interfaceNum = interfaceNum;
    }

    public ArrayList<Measurement> getArrTemperature(){
        return arrTemperature;
    }
    public ArrayList<Measurement> getArrHumidity(){
        return arrHumidity;
    }
    public ArrayList<Measurement> getArrAirPressure(){
        return arrAirPressure;
    }

    /**
     * Only 200 or 201 count as success. A parse failure leaves ja null and takes the empty-result
     * path. On success the raw string is parsed a second time inside convertToMeasurement. Being
     * synchronized, this cannot overlap GetMeasurementPrev on the same model.
     */
    public synchronized Boolean GetMeasurement()
    {
        WebService srv = WebService.getInstance();
        int[] responseCode = new int[2];
        String resultStr = srv.getMeasurementByType(responseCode,this.getId()+"",interfaceNum,duration,offset);
        if (responseCode[0] == 200 || responseCode[0] == 201) {
            JSONArray ja = null;
            try {
                ja = new JSONArray(resultStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(ja != null && ja.length() != 0) {
                this.isPreExist = true;
                convertToMeasurement(resultStr);
                return true;
            }
            this.isPreExist = false;
        }
        return false;
    }

    /**
     * Checks whether the page one step past offset has data without touching the lists; with
     * offset 2 it asks for 3. Its write to isPreExist overwrites the value set by GetMeasurement.
     */
    public synchronized Boolean GetMeasurementPrev()
    {
        WebService srv = WebService.getInstance();
        int[] responseCode = new int[2];
        String resultStr = srv.getMeasurementByType(responseCode,this.getId()+"",interfaceNum,duration,offset+1);
        if (responseCode[0] == 200 || responseCode[0] == 201) {
            JSONArray ja = null;
            try {
                ja = new JSONArray(resultStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(ja != null && ja.length() != 0) {
                this.isPreExist = true;
                return true;
            }
            this.isPreExist = false;
        }
        return false;
    }

    // ascending order by panel time
    private static Comparator<Measurement> sortMeasureDate = (Measurement measure1, Measurement measure2) -> {
        // compareTo's result is collapsed to -1, 0 or 1; equal panel times keep their input order
        // because Collections.sort is stable.
        Long m1TimeInSec = measure1.getPanelTime();
        Long m2TimeInSec = measure2.getPanelTime();
        int diff = m1TimeInSec.compareTo(m2TimeInSec);
        if(diff < 0)
            return -1;
        else if(diff > 0)
            return 1;
        else return 0;
    };

    /**
     * All four lists are replaced with new ones first. Results from an earlier call, or a list
     * passed to setArrCleanAir, are dropped, and the lists not chosen by paramsType end up empty.
     */
    private void convertToMeasurement(String mainStr ) {
        JSONArray objArray = null;
        Temperature objTemperature = null;
        Humidity objHumidity = null;
        AirPressure objAirPressure = null;
        CleanAir objCleanAir = null;
        arrAirPressure = new ArrayList<>();
        arrTemperature = new ArrayList<>();
        arrHumidity = new ArrayList<>();
        arrCleanAir = new ArrayList<>();
        try {
            try {
                objArray = new JSONArray(mainStr);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // These values live outside the loop, so an element without "_id", or an "_id" missing
            // a key, reuses the values from the previous element; the first element falls back to
            // "" and 0.
            String cp_string = "";
            long dect_interface = 0;
            String panelTime = "";
            int deviceType = 0;
            int deviceId = 0;
            JSONObject _idObj = null;
            for(int i = 0; i < objArray.length(); i++) {
                JSONObject obj = objArray.getJSONObject(i);
                if(obj.has("_id")) {
                    // "_id" is read as a string and then parsed again as its own JSON object;
                    // anything that is not an object there throws and ends the loop.
                    _idObj = new JSONObject(obj.getString("_id"));
                    if(_idObj.has("control_panel"))
                        cp_string = _idObj.getString("control_panel");
                    if(_idObj.has("dect_interface"))
                        dect_interface = _idObj.getLong("dect_interface");
                    if(_idObj.has("panel_time"))
                        panelTime = _idObj.getString("panel_time");
                    if(_idObj.has("device_type"))
                        deviceType = _idObj.getInt("device_type");
                    if(_idObj.has("device_id"))
                        deviceId = _idObj.getInt("device_id");
                }
                switch (this.paramsType) {
                    case 0: // humidity
                        // A JSON null reads back as the text "null", so null readings (and a
                        // literal "null" string) are skipped instead of failing in getDouble.
                        if (obj.has("humidity") && !obj.get("humidity").toString().equals("null")) {
                            // getDouble keeps the fraction, which is then narrowed to float.
                            // The same applies to the other three cases.
                            float humidity_value = (float) obj.getDouble("humidity");
                            objHumidity = new Humidity(cp_string, dect_interface, panelTime, deviceType, deviceId,
                                humidity_value);
                            addMeasurement(arrHumidity,objHumidity);
                        }
                        break;
                    case 1: // temperature
                        if (obj.has("temperature") && !obj.get("temperature").toString().equals("null")) {
                            float temperature_value = (float) obj.getDouble("temperature");
                            objTemperature = new Temperature(cp_string, dect_interface, panelTime, deviceType, deviceId,
                                temperature_value);
                            addMeasurement(arrTemperature,objTemperature);
                        }
                        break;
                    case 2: // air pressure
                        if (obj.has("air_pressure") && !obj.get("air_pressure").toString().equals("null")) {
                        float pressure_value = (float) obj.getDouble("air_pressure");
                        objAirPressure = new AirPressure(cp_string, dect_interface, panelTime, deviceType, deviceId,
                                pressure_value);
                        addMeasurement(arrAirPressure,objAirPressure);
                    }
                        break;
                    case 3: // clean air
                        if (obj.has("gas_value") && !obj.get("gas_value").toString().equals("null")) {
                            double gas_value_long = obj.getDouble("gas_value");

                            float gas_value = (float) gas_value_long;
                            objCleanAir = new CleanAir(cp_string, dect_interface, panelTime, deviceType, deviceId,
                                gas_value);
                            addMeasurement(arrCleanAir, objCleanAir);
                        }
                        break;

                    default:
                        break;
                }

            }
        } catch (JSONException e) {
            // A malformed element stops the loop; items already added stay in their lists, and
            // finally still sorts them.
            Log.d("tempClick","JSONException:"+e.getMessage());
            e.printStackTrace();
        } finally {
            // finally also runs after the early return for unparsable input, where it sorts the
            // freshly emptied lists.
            Collections.sort(arrTemperature, this.sortMeasureDate);
            Collections.sort(arrHumidity, this.sortMeasureDate);
            Collections.sort(arrAirPressure, this.sortMeasureDate);
            Collections.sort(arrCleanAir,this.sortMeasureDate);
        }
    }

    /**
     * Adds through SyncProcesses instead of calling add directly; any exception is printed and
     * that reading is left out of the list.
     */
    private void addMeasurement(ArrayList<Measurement> allIdArray,Measurement item) {
        try {
            SyncProcesses.getInstance().syncAddMeasurementToList(allIdArray,item);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
