/*
 * Loads report channels for the session's current panel on a background thread and reports the
 * outcome to the observer. The action code chosen at construction selects both the work in
 * doInBackground and the callback in onPostExecute; code 1 fetches channels and fires the
 * get-report-channels callbacks.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class ReportChannelsThread extends ParentAsyncThread {

    private int actionType;
    private int channelId;

    /**
     * This constructor leaves the action code at 0, so no work runs, the result is false and no
     * callback fires.
     */
    public ReportChannelsThread(Context ctx, Observer observer) {
        super(ctx, observer);
    }

    public ReportChannelsThread(Context ctx, Observer observer, int itemId) {
        super(ctx, observer);
        // The item id given here is used as the action code.
        this.actionType = itemId;
    }

    @Override
    protected void onPostExecute(Boolean result) {


        switch (actionType) {
            case 1:
                if(result)
                    setOnGetReportChannelsComplete();
                else
                    setOnGetReportChannelsFailed();

                break;

            case 2:
                if(result)
                {

                }
                else
                {

                }
                

                break;
        }


        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        super.doInBackground(params);

        boolean ret = false;

        switch (actionType) {
            case 1:
                ret = getReportChannels();
                break;

            case 2:
                ret = updateReportChannels(channelId);
                break;
        }

        return ret;
    }

    private boolean getReportChannels() {
        boolean ret = false;

        // Without a current panel the fetch is skipped and false is returned.
        if (UserSession.getInstance().getCurrentPanel() != null)
            ret = UserSession.getInstance().getCurrentPanel().getReportChannelsServer();

        return ret;
    }

    private boolean updateReportChannels(int channelId) {
        boolean ret = false;

        return ret;
    }
}
