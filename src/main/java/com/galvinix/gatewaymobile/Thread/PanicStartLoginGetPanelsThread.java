/*
 * Logs in through the given panic widget process on a background thread and, when login succeeds,
 * also loads panels from the server. onPostExecute turns the result into the login complete or
 * failed callback.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.PanicWidgetProcess;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class PanicStartLoginGetPanelsThread extends ParentAsyncThread {
    private PanicWidgetProcess panicWidgetProcess;

    public PanicStartLoginGetPanelsThread(Context context, PanicWidgetProcess panicWidgetProcess, Observer observer) {
        super(context, observer);
        this.panicWidgetProcess = panicWidgetProcess;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if(result)
            setOnLoginComplete();
        else
            setOnLoginFailed();

        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean ret = false;
        // Panel loading runs only after a successful login, and its own result is ignored.
        if(panicWidgetProcess.startLogin()) {
            panicWidgetProcess.getPanelsServer();
            ret = true;
        }

        return ret;
    }
}
