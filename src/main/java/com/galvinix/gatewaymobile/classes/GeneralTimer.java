/*
 * Keeps re-posting itself on a Handler every interval milliseconds while isInProcess is true,
 * starting as soon as it is constructed.
 */
package com.galvinix.gatewaymobile.classes;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.galvinix.gatewaymobile.interfaces.TimerCallbackInterface;

public class GeneralTimer implements Runnable {
    protected Context context;
    protected Handler handler;
    public boolean isInProcess;
    TimerCallbackInterface timerListener;
    int interval;

    public GeneralTimer(Activity activity, int interval) {
        this.interval = interval;
        // The activity must implement TimerCallbackInterface, or this cast throws
        // ClassCastException.
        timerListener = (TimerCallbackInterface) activity;
        // A Handler built this way binds to the current thread's Looper, so construct the timer on
        // such a thread.
        handler = new Handler();
        handler.postDelayed(this, interval);
        isInProcess = true;
        context = activity;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public void run() {
        if (isInProcess)
            handler.postDelayed(this, interval);
    }

    void startTimer(int interval) {
        if (!isInProcess) {
            this.interval = interval;
            handler = new Handler();
            handler.postDelayed(this, interval);
            isInProcess = true;
        }
    }

    protected void stopTimer() {
        handler.removeCallbacks(this);
        handler.removeCallbacksAndMessages(null);
        // startTimer creates a fresh handler after this.
        handler = null;
        isInProcess = false;
    }
}
