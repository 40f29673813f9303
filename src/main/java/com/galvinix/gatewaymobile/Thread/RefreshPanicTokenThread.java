/*
 * Refreshes the panic token through the given widget process on a background thread and passes the
 * outcome to the refresh-token complete or failed callback on the UI thread.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.PanicWidgetProcess;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class RefreshPanicTokenThread extends ParentAsyncThread {
    private PanicWidgetProcess panicWidgetProcess;

    public RefreshPanicTokenThread(Context context, Observer observer, PanicWidgetProcess panicWidgetProcess) {
        super(context, observer);

        this.panicWidgetProcess = panicWidgetProcess;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if(result)
            setOnRefreshTokenComplete();
        else
            setOnRefreshTokenFailed();

        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The refresh call's boolean is the whole result; nothing else is fetched.
        return panicWidgetProcess.refreshPanicToken();
    }
}
