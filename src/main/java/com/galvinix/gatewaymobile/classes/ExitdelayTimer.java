/*
 * Counts down exit delays for a list of areas on a GeneralTimer tick, through one shared instance.
 * Each run decrements the current exit delay of every area whose timer is in process. When none
 * are left, it clears AreaModel.isTimerInProcesses and stops; otherwise it hands over to
 * GeneralTimer.run. updateAreaProcess reports finished areas to timerListener.
 */
package com.galvinix.gatewaymobile.classes;

import android.app.Activity;
import android.util.Log;

import com.galvinix.gatewaymobile.models.AreaModel;

import java.util.ArrayList;

public class ExitdelayTimer extends GeneralTimer {


    private static ExitdelayTimer exitdelayTimer;
    private ArrayList<AreaModel> areasInProcess;

    public ExitdelayTimer(Activity activity, ArrayList<AreaModel> areasInProcess, int period) {
        super(activity, period);
        this.areasInProcess = areasInProcess;
    }

    /**
     * The first call builds the instance; later calls ignore the activity but replace the interval
     * and the area list.
     */
    public static ExitdelayTimer getInstance(Activity activity, ArrayList<AreaModel> areas, int period) {
        if (exitdelayTimer == null) {

            exitdelayTimer = new ExitdelayTimer(activity, areas, period);
        } else {
            exitdelayTimer.interval = period;
            exitdelayTimer.areasInProcess = areas;
            // The timer restarts only when at least one area in the new list still has its timer
            // running.
            if (exitdelayTimer.chekIfTimerProcessIsExist())
                exitdelayTimer.startTimer(exitdelayTimer.interval);
        }
        return exitdelayTimer;
    }


    @Override
    public void run() {
        for (AreaModel areaModel : areasInProcess) {
            if (areaModel.getIsTimerInProcess())
                areaModel.decCurrent_exit_delay();
        }

        // Checked after decrementing, so the tick that finishes the last area stops the timer.
        if (!chekIfTimerProcessIsExist()) {
            AreaModel.isTimerInProcesses = false;
            stopTimer();
        } else
            super.run();
    }

    private boolean chekIfTimerProcessIsExist() {
        for (AreaModel areaModel : areasInProcess) {
            if (areaModel.getIsTimerInProcess())
                return true;
        }
        return false;
    }


    /**
     * Calls onTimeout for every area whose timer has finished. An empty list clears the static
     * flag and returns false; otherwise it returns true, even when every area has finished.
     */
    public boolean updateAreaProcess() {
        for (AreaModel areaModel : areasInProcess) {
            if (!areaModel.getIsTimerInProcess()) {
                timerListener.onTimeout(areaModel);
            }
        }
        Log.d("updateAreaProcess", "size:" + areasInProcess.size());
        if (areasInProcess.size() < 1) {
            AreaModel.isTimerInProcesses = false;
            return false;
        }
        return true;
    }


}
