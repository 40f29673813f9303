/*
 * Runs as an Android AsyncTask and also fans events out to observers. The constructor stores a
 * weak Context and adds the given observer to a list. Each set* method walks that list on the
 * calling thread and invokes the matching Observer callback. When the task finishes, onPostExecute
 * removes the constructor's observer, so later events reach only observers added through register.
 * doInBackground does no work and returns null.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.interfaces.Subject;
import com.galvinix.gatewaymobile.models.ZoneModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Base task that is also the Subject for its own results. Each set* method sends one event to
 * every registered observer, in registration order. An observer that is a Fragment is called only
 * while getActivity() returns non-null. A detached fragment skips that event and is not
 * told about it later. Any other observer is always called.
 */
public class ParentAsyncThread extends AsyncTask<String, Integer, Boolean> implements Subject {
    /**
     * Held weakly so a running task does not keep a Context reachable. get() may return null once
     * that Context has been collected, so any reader must check before use.
     */
    protected WeakReference<Context> context;
    /**
     * Holds observers in registration order, one list per task instance. It is filled by the
     * constructor and register and read by every set* loop. Duplicates are kept.
     */
    private ArrayList<Observer> observers;
    /**
     * The constructor's observer, kept apart from the list so onPostExecute can remove exactly
     * this one. It may be null, in which case it was never added to the list.
     */
    protected Observer observer;

    /**
     * The order of the steps matters: observers must be created before register runs, or register
     * would call add on a null list.
     */
    public ParentAsyncThread(Context context, Observer observer) {
        this.context = new WeakReference<>(context);
        this.observers = new ArrayList<>();
        this.observer = observer;
        // A null observer is dropped by register, leaving the list empty, and events then reach no
        // one until something else registers.
        register(observer);
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        // The null result becomes the aBoolean argument of onPostExecute, which does not read it.
        return null;
    }

    /**
     * Starts the task on the shared AsyncTask thread pool, so it can run alongside other tasks
     * instead of waiting behind them on the default serial executor.
     */
    public void executeOnThreadPool(){
        try {
            // An AsyncTask instance runs only once, so calling this again on a running or finished
            // task makes executeOnExecutor throw IllegalStateException.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Throwable throwable) {
            // Any throwable is only printed. The caller gets no sign that the task did not start,
            // and no observer is notified.
            throwable.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // onPostExecute runs on the main thread after doInBackground. Once this line has run, set*
        // calls skip the constructor's observer, but observers added through register stay until
        // they are unregistered.
        this.unregister(observer);
    }

    /**
     * Runs on the main thread for each publishProgress call and adds nothing beyond the framework
     * implementation.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    public void register(Observer obj) {
        // Null is ignored. The same observer may be added twice and then gets each event twice:
        // after registering A, B, A, one setOnError call runs A, then B, then A.
        if(obj != null) observers.add(obj);
    }

    @Override
    public void unregister(Observer obj) {
        // The list is created in the constructor, so the null test is only a guard. An empty list
        // skips the remove call.
        if (observers != null && observers.size() > 0) {
            // ArrayList.remove(Object) drops only the first equal entry. After registering A, B,
            // A, one unregister(A) leaves B, A, and A still hears events. Removing an absent or
            // null observer changes nothing.
            observers.remove(obj);
        }

    }

    @Override
    public void setOnSignOutComplete() {
        // Every set* loop uses the list's iterator. A callback that registers or unregisters on
        // this same task during dispatch makes the next step throw
        // ConcurrentModificationException, so change the list only outside a dispatch.
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                // getActivity() is checked just before each call. A fragment that an earlier
                // callback in the same loop detached is therefore skipped.
                if (((Fragment) o).getActivity() != null) {
                    o.onSignOutComplete();
                }
            } else {
                o.onSignOutComplete();
            }
        }
    }

    @Override
    public void setOnLoginComplete() {
        // No payload is passed; observers learn only that the login finished.
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onLoginComplete();
                }
            } else {
                o.onLoginComplete();
            }
        }
    }

    @Override
    public void setOnLoginFailed() {
        // Carries no reason for the failure; every eligible observer gets the same bare callback.
        for (Observer o: observers){
            if (o instanceof Fragment){
                if (((Fragment) o).getActivity() !=null){
                    o.onLoginFailed();
                }
            }else {
                o.onLoginFailed();
            }

        }
    }

    @Override
    public void setOnGetConfigComplete(String msg) {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.OnGetConfigComplete(msg);
                }
            } else {
                o.OnGetConfigComplete(msg);
            }
        }
    }

    @Override
    public void setOnGetStatusComplete(ArrayList arr) {
        // The same list reference goes to every observer in turn, so a change one observer makes
        // to it is seen by those after it.
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetStatusComplete(arr);
                }
            } else {
                o.onGetStatusComplete(arr);
            }
        }
    }

    @Override
    public void setOnGetStatusComplete(int areaId) {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetStatusComplete(areaId);
                }
            } else {
                o.onGetStatusComplete(areaId);
            }
        }
    }

    @Override
    public void setOnGetStatusFailed() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetStatusFailed();
                }
            } else {
                o.onGetStatusFailed();
            }
        }
    }

    @Override
    public void setOnLoadTroubleFailed() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onLoadTroublesFailed();
                }
            } else {
                o.onLoadTroublesFailed();
            }
        }
    }

    @Override
    public void setOnLoadTroubleComplete(ArrayList arr) {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onLoadTroublesComplete(arr);
                }
            } else {
                o.onLoadTroublesComplete(arr);
            }
        }
    }

    @Override
    public void setOnBypassFailed(ArrayList zones) {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onBypassFailed(zones);
                }
            } else {
                o.onBypassFailed(zones);
            }
        }
    }

    @Override
    public void setOnError(String msg) {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onError(msg);
                }
            } else {
                o.onError(msg);
            }
        }
    }

    @Override
    public void setOnReconnectedComplete() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onReconnectedComplete();
                }
            } else {
                o.onReconnectedComplete();
            }
        }
    }

    @Override
    public void setOnConnectedFailed() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onConnectedFailed();
                }
            } else {
                o.onConnectedFailed();
            }
        }
    }

    @Override
    public void setOnLoadPicturesComplete(boolean isAddToCurrentPic) {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onLoadPicturesComplete(isAddToCurrentPic);
                }
            } else {
                o.onLoadPicturesComplete(isAddToCurrentPic);
            }
        }
    }
    @Override
    public void setOnLoadPicturesComplete(int cameraId, boolean isAddToCurrentPic) {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onLoadPicturesComplete(cameraId ,isAddToCurrentPic);
                }
            } else {
                o.onLoadPicturesComplete(cameraId ,isAddToCurrentPic);
            }
        }
    }

    @Override
    public void setOnLoadPicturesFailed() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onLoadPicturesFailed();
                }
            } else {
                o.onLoadPicturesFailed();
            }
        }
    }

    @Override
    public void setOnLoadDiagnosticComplete() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onLoadDiagnosticComplete();
                }
            } else {
                o.onLoadDiagnosticComplete();
            }
        }
    }

    @Override
    public void setOnLoadEventsComplete(boolean isEventsAdded) {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onLoadEventsComplete(isEventsAdded);
                }
            } else {
                o.onLoadEventsComplete(isEventsAdded);
            }
        }
    }

    @Override
    public void setOnLoadEventsFailed() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onLoadEventsFailed();
                }
            } else {
                o.onLoadEventsFailed();
            }
        }
    }

    @Override
    public void setOnPanelDisconnectComplete() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onDisconnectComplete();
                }
            } else {
                o.onDisconnectComplete();
            }
        }

    }

    @Override
    public void setOnPanelDisconnectFailed() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onDisconnectFailed();
                }
            } else {
                o.onDisconnectFailed();
            }
        }
    }

    @Override
    public void setOnGetPanelListComplete() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetPanelListComplete();
                }
            } else {
                o.onGetPanelListComplete();
            }
        }
    }

    @Override
    public void setOnGetPanelListFailed() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetPanelListFailed();
                }
            } else {
                o.onGetPanelListFailed();
            }
        }
    }

    @Override
    public void setOnGetOnlineFailed() {
        for (Observer o: observers) {
            if (o instanceof Fragment){
                if (((Fragment) o).getActivity() != null){
                    o.onGetOnlineFailed();
                }
            }else {
                o.onGetOnlineFailed();
            }
        }
    }

    @Override
    public void setOnGetOnlineSuccess() {
        for (Observer o: observers) {
            if (o instanceof Fragment){
                if (((Fragment) o).getActivity() != null){
                    o.onGetOnlineSuccess();
                }
            }else {
                o.onGetOnlineSuccess();
            }
        }
    }

    @Override
    public void setOnSignOutFailed() {
        for (Observer o: observers) {
            if (o instanceof Fragment){
                if (((Fragment) o).getActivity() != null){
                    o.onSignOutFailed();
                }
            }else {
                o.onSignOutFailed();
            }
        }
    }

    @Override
    public void setOnGetMeasureFailed() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetMeasureFailed();
                }
            } else {
                o.onGetMeasureFailed();
            }
        }
    }

    @Override
    public void setOnGetGetMeasureComplete() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetMeasureComplete();
                }
            } else {
                o.onGetMeasureComplete();
            }
        }
    }

    @Override
    public void setOnLoadNotificationComplete() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onLoadNotificationComplete();
                }
            } else {
                o.onLoadNotificationComplete();
            }
        }
    }

    @Override
    public void setOnLoadNotificationFailed() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onLoadNotificationFailed();
                }
            } else {
                o.onLoadNotificationFailed();
            }
        }
    }

    @Override
    public void setLoadNewDeviceComplete() {

    }

    @Override
    public void setLoadNewDeviceFailed() {

    }

    @Override
    public void setOnAddDeviceFailed() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onAddDeviceFailed();
                }
            } else {
                o.onAddDeviceFailed();
            }
        }
    }

    @Override
    public void setOnAddDeviceComplete() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onAddDeviceComplete();
                }
            } else {
                o.onAddDeviceComplete();
            }
        }
    }

    @Override
    public void setOnGetDevicesFailed() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetDevicesFailed();
                }
            } else {
                o.onGetDevicesFailed();
            }
        }
    }

    @Override
    public void setOnGetDevicesComplete(String json) {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetDevicesComplete(json);
                }
            } else {
                o.onGetDevicesComplete(json);
            }
        }
    }

    @Override
    public void setOnSignUpComplete() {

    }

    @Override
    public void setOnSignUpFailed(String msg) {

    }

    @Override
    public void setOnForgotPassComplete() {

    }

    @Override
    public void setOnForgotPassFailed() {

    }

    @Override
    public void setOnRefreshTokenFailed() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onRefreshTokenFailed();
                }
            } else {
                o.onRefreshTokenFailed();
            }
        }
    }

    @Override
    public void setOnRefreshTokenComplete() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onRefreshTokenComplete();
                }
            } else {
                o.onRefreshTokenComplete();
            }
        }

    }

    @Override
    public void setOnGetStateForPushComplete(String state) {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetStateForPushComplete(state);
                }
            } else {
                o.onGetStateForPushComplete(state);
            }
        }
    }

    @Override
    public void setOnUpdatePanelComplete() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onUpdatePanelComplete();
                }
            } else {
                o.onUpdatePanelComplete();
            }
        }
    }

    @Override
    public void setOnUpdatePanelFailed() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onUpdatePanelFailed();
                }
            } else {
                o.onUpdatePanelFailed();
            }
        }
    }

    @Override
    public void setOnResetPanelComplete() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onResetPanelComplete();
                }
            } else {
                o.onResetPanelComplete();
            }
        }
    }

    @Override
    public void setOnResetPanelFailed() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onResetPanelFailed();
                }
            } else {
                o.onResetPanelFailed();
            }
        }
    }

    @Override
    public void setOnGetFilterNotificationComplete() {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetFilterNotificationComplete();
                }
            } else {
                o.onGetFilterNotificationComplete();
            }
        }
    }

    @Override
    public void setOnGetFilterNotificationFailed() {
        for (Observer o: observers) {
            if(o instanceof Fragment)  {
                if (((Fragment) o).getActivity() != null) {
                    o.OnGetFilterNotificationFailed();
                }
            } else {
                o.OnGetFilterNotificationFailed();
            }

        }
    }

    @Override
    public void setOnUpdateFilterNotificationComplete() {
        for (Observer o: observers){
            if (o instanceof Fragment){
                if (((Fragment) o).getActivity() !=null){
                    o.onUpdateFilterNotificationComplete();
                }
            }else {
                o.onUpdateFilterNotificationComplete();
            }
        }
    }

    @Override
    public void setOnUpdateFilterNotificationFailed() {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.OnUpdateFilterNotificationFailed();
                }
            }else {
                o.OnUpdateFilterNotificationFailed();
            }
        }
    }

    @Override
    public void setOnGetUsersPanelComplete() {
        for (Observer o: observers){
            if (o instanceof Fragment){
                if (((Fragment) o).getActivity() != null){
                    o.onGetUsersPanelComplete();
                }
            }else {
                o.onGetUsersPanelComplete();
            }
        }
    }

    @Override
    public void setOnGetUsersPanelFailed() {
        for (Observer o :observers) {
            if (o instanceof Fragment) {
                if (((Fragment)o).getActivity() != null) {
                    o.OnGetUsersPanelFailed();
                }
            }else {
                o.OnGetUsersPanelFailed();
            }
        }
    }

    @Override
    public void setOnDeletePanelUserComplete() {
        for(Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment)o).getActivity() != null) {
                    o.onDeletePanelUserComplete();
                }
            } else {
                o.onDeletePanelUserComplete();
            }
        }
    }

    @Override
    public void setOnDeletePanelUserFailed() {
        for(Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment)o).getActivity() != null) {
                    o.OnDeletePanelUserFailed();
                }
            } else {
                o.OnDeletePanelUserFailed();
            }
        }
    }

    @Override
    public void setOnGetReportChannelsComplete() {
        for (Observer o: observers) {
            if (o instanceof Fragment){
                if (((Fragment)o).getActivity() !=null){
                    o.onGetReportChannelsComplete();
                }
            }else {
                o.onGetReportChannelsComplete();
            }
        }
    }

    @Override
    public void setOnGetReportChannelsFailed() {
        for (Observer o: observers) {
            if (o instanceof Fragment){
                if (((Fragment)o).getActivity() !=null){
                    o.onGetReportChannelsFailed();
                }
            }else {
                o.onGetReportChannelsFailed();
            }
        }
    }

    @Override
    public void setOnGetEmergencyPhonesComplete() {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetEmergencyPhonesComplete();
                }
            } else {
                o.onGetEmergencyPhonesComplete();
            }
        }
    }

    @Override
    public void setOnGetEmergencyPhonesFailed() {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetEmergencyPhonesFailed();
                }
            } else {
                o.onGetEmergencyPhonesFailed();
            }
        }
    }

    @Override
    public void setOnGetGpsTrackersComplete() {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetGpsTrackersComplete();
                }
            } else {
                o.onGetGpsTrackersComplete();
            }
        }
    }

    @Override
    public void setOnGetGpsTrackersFailed() {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetGpsTrackersFailed();
                }
            } else {
                o.onGetGpsTrackersFailed();
            }
        }
    }
    @Override
    public void setOnTakePictureComplete(ZoneModel zone) {
        for (Observer o : observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onTakePictureComplete(zone);
                }
            } else {
                o.onTakePictureComplete(zone);
            }
        }
    }

    @Override
    public void setOnTakePictureFailed() {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.OnTakePictureFailed();
                }
            } else {
                o.OnTakePictureFailed();
            }
        }
    }

    @Override
    public void setOnUpdateOutputStateComplete(ArrayList arr) {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onUpdateOutputStateComplete(arr);
                }
            } else {
                o.onUpdateOutputStateComplete(arr);
            }
        }
    }

    @Override
    public void setOnUpdateOutputStateFailed(String msgError) {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onOnUpdateOutputStateFailed(msgError);
                }
            } else {
                o.onOnUpdateOutputStateFailed(msgError);
            }
        }
    }

    @Override
    public void setOnDeletePictureComplete() {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.OnDeletePictureComplete();
                }
            } else {
                o.OnDeletePictureComplete();
            }
        }
    }

    @Override
    public void setOnDeletePictureFailed() {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.OnDeletePictureFailed();
                }
            } else {
                o.OnDeletePictureFailed();
            }
        }
    }

    @Override
    public void setOnGetKeypadsComplete() {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.OnGetKeypadsComplete();
                }
            } else {
                o.OnGetKeypadsComplete();
            }
        }
    }


    @Override
    public void setOnGetKeypadsFailed() {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.OnGetKeypadsFailed();
                }
            } else {
                o.OnGetKeypadsFailed();
            }
        }
    }

    @Override
    public void setOnGetInstallerAccessComplete() {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.OnGetInstallerAccessComplete();
                }
            } else {
                o.OnGetInstallerAccessComplete();
            }
        }
    }

    @Override
    public void setOnGetInstallerAccessFailed() {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.OnGetInstallerAccessFailed();
                }
            } else {
                o.OnGetInstallerAccessFailed();
            }
        }
    }

    @Override
    public void setOnGetUsersOfPanelComplete() {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.OnGetUsersOfPanelComplete();
                }
            } else {
                o.OnGetUsersOfPanelComplete();
            }
        }
    }

    @Override
    public void setGetOnUsersOfPanelFailed() {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.OnGetUsersOfPanelFailed();
                }
            } else {
                o.OnGetUsersOfPanelFailed();
            }
        }
    }

    @Override
    public void setOnGetZonesAndMeasuresFailed() {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetLatestMeasureFailed();
                }
            } else {
                o.onGetLatestMeasureFailed();
            }
        }
    }

    @Override
    public void setOnGetLatestMeasurementsFailed() {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetLatestMeasureFailed();
                }
            } else {
                o.onGetLatestMeasureFailed();
            }
        }
    }

    @Override
    public void setOnGetZonesAndMeasuresComplete() {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetLatestMeasureComplete();
                }
            } else {
                o.onGetLatestMeasureComplete();
            }
        }
    }

    @Override
    public void setOnGetLatestMeasurementsComplete() {
        for (Observer o: observers) {
            if (o instanceof Fragment) {
                if (((Fragment) o).getActivity() != null) {
                    o.onGetLatestMeasureComplete();
                }
            } else {
                o.onGetLatestMeasureComplete();
            }
        }
    }

    @Override
    public void setOnReconnectedComplete(String str) {

    }

    @Override
    public void setDectPairingFailed() {

    }

    @Override
    public void setDectPairingStageComplete(int stage) {

    }

    @Override
    public void setOnAddPanelComplete(JSONObject json) {

    }

    @Override
    public void setOnAddPanelFailed(String msg) {

    }
}
