/*
 * Sends a panic with a location through the widget process, then after three seconds checks the
 * alarm status on the server. That check's result becomes the task result. On success the status
 * callback is given null rather than an area list.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;
import android.os.SystemClock;

import com.galvinix.gatewaymobile.classes.PanicWidgetProcess;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class SendQuickPanicThread extends ParentAsyncThread {

    private PanicWidgetProcess panicWidgetProcess;
    private double latitude;
    private double longitude;

    public SendQuickPanicThread(Context context, PanicWidgetProcess panicWidgetProcess, Observer observer, double latitude, double longitude) {
        super(context, observer);
        this.panicWidgetProcess = panicWidgetProcess;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (result) {
            setOnGetStatusComplete(null);
        } else {
            setOnGetStatusFailed();
        }

        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean ret = false;

        // A cleared context leaves ret false, so neither the pause nor the status check runs.
        if(context != null && context.get() != null)
            ret = panicWidgetProcess.sendPanic(latitude, longitude);

        if(ret) {
            SystemClock.sleep(3000);

            ret = panicWidgetProcess.checkAlarmStatusServer(context.get());

        }

        return ret;
    }
}
