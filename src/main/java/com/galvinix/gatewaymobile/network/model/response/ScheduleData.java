/*
 * A scheduled action on areas or outputs: when it runs, whether it is disabled, what it does and
 * which targets it affects. ids() chooses the target list by the type of the action, and
 * ScheduleParams folds a single-id form into the list form on read. The enum display names are
 * fetched once through Util.getString, when each enum class first loads.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.global.Util;
import com.galvinix.gatewaymobile.network.NetworkManager;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleData {
    @SerializedName("id")
    public Integer id;

    @SerializedName("timezone")
    public String timezone;

    @SerializedName("hour")
    public Integer hour;

    @SerializedName("minute")
    public Integer minute;

    @SerializedName("disabled")
    public Boolean disabled;

    @SerializedName("days_of_week")
    public List<Integer> daysOfWeek = null;

    @SerializedName("params")
    public ScheduleParams params;

    @SerializedName("created")
    public Date created;

    @SerializedName("updated")
    public Date updated;

    @SerializedName("action")
    public ScheduleData.Action action;

    @SerializedName("next_schedule")
    public Date nextSchedule;

    public void setScheduleParams(ScheduleParams params) {
        this.params = params;
    }

    /**
     * Area actions return getAreaIds() and output actions return getOutputIds(); for example,
     * area__arm with params {area_id: 5} gives [5]. A null action or params throws a
     * NullPointerException, and the result is null when no id is set.
     */
    public List<Integer> ids() {
        List<Integer> result = new ArrayList<>();

        switch (action.getType()) {
            case Area:
                result = params.getAreaIds();
                break;
            case Output:
                result = params.getOutputIds();
                break;
        }

        return result;
    }

    /**
     * Targets come as a single id or a list, and each accepts a snake_case or camelCase key.
     */
    public static class ScheduleParams {
        @SerializedName(value = "output_id", alternate = "outputId")
        public Integer outputId;

        @SerializedName(value = "area_id", alternate = "areaId")
        public Integer areaId;

        @SerializedName(value = "output_ids", alternate = "outputIds")
        public List<Integer> outputIds;

        @SerializedName(value = "area_ids", alternate = "areaIds")
        public List<Integer> areaIds;

        /**
         * When the list is null or empty, a lone areaId is promoted into areaIds and stored, so
         * areaId 3 yields [3]. The field itself is returned, so changing the result changes these
         * params.
         */
        public List<Integer> getAreaIds() {
            if((areaIds == null || areaIds.isEmpty()) && areaId != null) {
                areaIds = new ArrayList<>();
                areaIds.add(areaId);
            }
            return areaIds;
        }

        /**
         * Appends rather than replaces, so calling twice with [1] gives [1, 1]; a null argument
         * throws from addAll.
         */
        public void setAreaIds(List<Integer> areaIds) {
            if(this.areaIds == null) this.areaIds = new ArrayList<>();
            this.areaIds.addAll(areaIds);
        }

        /**
         * Applies the same single-id promotion as getAreaIds, but for outputs.
         */
        public List<Integer> getOutputIds() {
            if(outputId != null && (outputIds == null || outputIds.isEmpty())) {
                outputIds = new ArrayList<>();
                outputIds.add(outputId);
            }
            return outputIds;
        }

        public void setOutputIds(List<Integer> outputIds) {
            if(this.outputIds == null) this.outputIds = new ArrayList<>();
            this.outputIds.addAll(outputIds);
        }

        /**
         * Serializes with the shared Gson from NetworkManager; after promotion, both the single
         * and list keys appear.
         */
        @Override
        public String toString() {
            return NetworkManager.get().getGson().toJson(this);
        }
    }
    /**
     * Maps wire values such as area__arm to constants, each with its ActionType, which ids()
     * reads, and a display name.
     */
    public enum Action {
        @SerializedName("area__arm")
        Arm(ScheduleData.ActionType.Area, Util.getString(R.string.arm)),
        @SerializedName("area__stayarm")
        StayArm(ScheduleData.ActionType.Area, Util.getString(R.string.stay_arm)),
        @SerializedName("area__disarm")
        Disarm(ScheduleData.ActionType.Area, Util.getString(R.string.disarm)),
        @SerializedName("output__on")
        OutputOn(ScheduleData.ActionType.Output, Util.getString(R.string.turn_on)),
        @SerializedName("output__off")
        OutputOff(ScheduleData.ActionType.Output, Util.getString(R.string.turn_off));

        private ScheduleData.ActionType type;

        private  String displayName;

        Action(ScheduleData.ActionType type, String name) {
            this.type = type;
            this.displayName = name;
        }

        public ScheduleData.ActionType getType() {
            return type;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Changes a shared enum constant, so the new name shows wherever this constant is used.
         */
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
    }

    /**
     * The target kind of an Action, with its own display name taken from resources.
     */
    public enum ActionType {
        Area(Util.getString(R.string.area)),
        Output(Util.getString(R.string.output));

        private String displayName;

        ActionType(String name) {
            this.displayName = name;

        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
    }
}
