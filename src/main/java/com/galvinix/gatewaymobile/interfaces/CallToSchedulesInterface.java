/*
 * Four callbacks on a ScheduleData: delete, begin editing, update, and report that an add or edit
 * is done.
 */
package com.galvinix.gatewaymobile.interfaces;

import com.galvinix.gatewaymobile.network.model.response.ScheduleData;

public interface CallToSchedulesInterface {
    void deleteSchedule(ScheduleData scheduleData);
    void editSchedule(ScheduleData scheduleData);
    void updateSchedule(ScheduleData scheduleData);
    void addOrEditScheduleDone(ScheduleData scheduleData);
}
