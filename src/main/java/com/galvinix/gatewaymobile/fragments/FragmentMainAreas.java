/*
 * Shows the current panel's areas as swipeable pages with name tabs, plus a separate pager of
 * latest measurements, and keeps both in step with data held in UserSession. On start it shows or
 * hides the area pager by whether any area has zones, then either asks GetPanelAreaStatusThread
 * for area states (online mode) or draws the measures at once. The status and trouble callbacks
 * rebuild the pages and start GetZonesAndMeasuresThread, and onGetLatestMeasureComplete redraws
 * the measure pager. A receiver registered in onStart and removed in onStop lets other components
 * ask for a server refresh by broadcast. The static currentView keeps the selected page across
 * adapter rebuilds.
 */
package com.galvinix.gatewaymobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import com.androidpagecontrol.PageControl;
import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.GetPanelAreaStatusThread;
import com.galvinix.gatewaymobile.Thread.GetZonesAndMeasuresThread;
import com.galvinix.gatewaymobile.Thread.SendPanicThread;
import com.galvinix.gatewaymobile.adapters.LastMeasureAdapter;
import com.galvinix.gatewaymobile.adapters.ScreenSlidePagerAdapter;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.dialogs.CustomDialog;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToMainAreaInterface;
import com.galvinix.gatewaymobile.models.AreaModel;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gatewaymobile.network.WebSocketManager;
import com.galvinix.gatewaymobile.widgets.CrowViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.segment.analytics.Analytics;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentMainAreas extends FragmentParent implements CallToMainAreaInterface, MaterialTabListener {
    private static final String TAG = "FragmentMain";
    private TabLayout tlAreaNames;
    private ViewPager viewPagerLatestMeasure;
    private PageControl pcZoneMeasure;
    private FloatingActionButton cbAddDevice;

    /**
     * Set from the fragment arguments in onCreateView and used once in onActivityCreated to show
     * the add-panel dialog, then reset.
     */
    private boolean isAddPanelProcess;

    /**
     * Index of the last selected area page, written by the pager listener and applied again by
     * setCurrentPage after every adapter rebuild; being static, it is shared by all instances and
     * outlives a recreated fragment.
     */
    public static int currentView;

    // The pager widget, which handles animation and allows swiping horizontally between areas.
    private CrowViewPager mPager;

    // The pager adapter, which provides the pages to the view pager widget.
    private ScreenSlidePagerAdapter mPagerAdapter;

    /**
     * Coordinates sent with a panic request; they stay 0 when no fix was found, and startPanic or
     * receiveCurrentLocation may overwrite them before the delayed send reads them.
     */
    private double latitude = 0;
    private double longitude = 0;

    /**
     * Null when the session has no current panel, so callers check isAreasValid or null before
     * use.
     */
    private ArrayList<AreaModel> getAreas() {
        return UserSession.getInstance().getCurrentPanel() != null ? UserSession.getInstance().getCurrentPanel().getAreas() : null;
    }

    /**
     * Pushes one area's state into the page at the same index. Any failure, such as a null adapter
     * before showAreas has run or an index the adapter cannot serve, is caught and only printed,
     * so that update is dropped.
     */
    public void refreshAreaUI(AreaModel area, int idx) {
        try {
            FragmentArea fragEnterPageC = (FragmentArea) mPagerAdapter.getItem(idx);
            fragEnterPageC.setUpStatesUiOutside(area);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarded against a missing adapter or detached fragment, but with no catch, so a bad index or
     * cast fails the caller.
     */
    public void startAreaProgressBar(int idx) {
        if (mPagerAdapter != null && getMyActivity() != null) {
            Log.i("FragmentArea", "MainAreas startAreaProgressBar idx = " + idx);
            FragmentArea fragEnterPageC = (FragmentArea) mPagerAdapter.getItem(idx);
            fragEnterPageC.startProgressBar();
        }
    }


    /**
     * Each call builds a whole new adapter in showAreas and then restores the selected page;
     * nothing happens while detached or when there are no areas.
     */
    public void refreshAreasUI() {

        if (isAdded() && isAreasValid()) {
            if (mListener != null) {
                mListener.setAreasMode();
            }
            showAreas();
            setCurrentPage();
        }
    }

    /**
     * Sets the progress flag on every area model and then rebuilds the pages so they pick it up;
     * refreshAreasStatesFromServer turns it on, and the status callbacks turn it off.
     */
    public void toggleProgressMain(boolean isShow) {
        if (isAdded()) {
            List<AreaModel> areaList = getAreas();
            if (isAreasValid() && areaList != null) {
                for (int i = 0; i < areaList.size(); i++) {
                    AreaModel area = areaList.get(i);
                    area.setIsShowProgressBar(isShow);
                }
                refreshAreasUI();
            }
        }
    }

    @Override
    public void setMainSubTitle(String subTitle) {
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves the item to other handlers when no host listener is attached.
        if (mListener == null){
            return false;
        }
        int id = item.getItemId();
        if (id == R.id.menu_add_device) {
            mListener.openQRScanner();
            return true;
        }
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_main, container, false);
        Bundle extras = getArguments();
        initialize(mainView);
        mPager = (CrowViewPager) mainView.findViewById(R.id.pager);


        // Only page selection matters here: it records the page so a later rebuild can return to
        // it.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("testPager", position + "");
                currentView = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Links the tabs now; showAreas links them again each time it attaches a new adapter.
        tlAreaNames.setupWithViewPager(mPager);

        // The flag is read and then cleared in the arguments bundle, so a later view creation with
        // the same arguments does not show the add-panel dialog again.
        if (extras != null) {
            if (extras.getBoolean("isAddPanelProcess", false)) {

                isAddPanelProcess = extras.getBoolean("isAddPanelProcess", false);
                extras.putBoolean("isAddPanelProcess", false);

            }
        }

        // Skips switching to areas mode when the listener reports state mode 2.
        if (mListener != null && mListener.getStateMode() != 2) {
            mListener.setAreasMode();
        }
        // The socket is started with the user's access token and the panel id as text, and only
        // when both a panel and a user are in the session.
        if (UserSession.getInstance() != null && UserSession.getInstance().getCurrentPanel() != null
                && UserSession.getInstance().getCurrentUser() != null) {
            WebSocketManager.get().init(UserSession.getInstance().getCurrentUser().getAccessToken()
                    ,UserSession.getInstance().getCurrentPanel().getId() + "");
        }
        Analytics.with(getContext()).track("Control Screen opened");
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getMyActivity() == null) {
            return;
        }
        // Shows the add-panel dialog at most once per flag set, as the flag is cleared right
        // after.
        if (isAddPanelProcess && mListener != null) {
            CustomDialog.getInstance().showAddPanelNextDialog(getMyActivity(), mListener);
            isAddPanelProcess = false;
        }

    }

    /**
     * Must run before any other use of the views; the measure page control is made non-clickable
     * so it only shows position.
     */
    private void initialize(View view) {

        viewPagerLatestMeasure = (ViewPager) view.findViewById(R.id.pagerLatestMeasure);
        pcZoneMeasure = (PageControl) view.findViewById(R.id.pcZoneMeasure);
        pcZoneMeasure.setClickable(false);
        tlAreaNames = (TabLayout) view.findViewById(R.id.tlAreaNames);
        cbAddDevice = (FloatingActionButton) view.findViewById(R.id.cbAddDevice);

        cbAddDevice.setOnClickListener(this::openDevicesPopupMenu);

        if (mListener != null) {
            mListener.toggleAvlPbState(false);
        }
    }

    private void openDevicesPopupMenu(View view){
        if (getMyActivity() == null){
            return;
        }
        PopupMenu popup = new PopupMenu(getMyActivity(), view);
        MenuInflater inflater = new MenuInflater(getMyActivity());
        inflater.inflate(R.menu.popup_devices_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            if (mListener == null){
                return false;
            }
            int id = item.getItemId();
            switch (id) {
                case R.id.action_add_device:
                    mListener.openQRScanner();
                    return true;
                case R.id.action_new_devices:
                    mListener.openNewDevicesWizard();
                    return true;
                default:
                    return false;
            }
        });
        popup.show();
    }
    /**
     * Builds a fresh measure adapter on each call; the page indicator shows only for more than one
     * entry, e.g. 3 measurements show it at position 0, and 1 hides it. A missing or empty list
     * hides both views, and any exception is only printed.
     */
    private void showMeasure() {
        try {
            PanelModel panel = UserSession.getInstance().getCurrentPanel();
            ArrayList<PanelModel.LatestMeasurement> arrayList = panel != null ? panel.latestMeasurementList() : null;

            if (arrayList != null && !panel.latestMeasurementList().isEmpty()) {
                viewPagerLatestMeasure.setVisibility(View.VISIBLE);
                pcZoneMeasure.setVisibility(arrayList.size() > 1 ? View.VISIBLE : View.GONE);

                LastMeasureAdapter lastMeasureAdapter = new LastMeasureAdapter(getMyActivity(), arrayList, mListener);
                viewPagerLatestMeasure.setAdapter(lastMeasureAdapter);
                pcZoneMeasure.setViewPager(viewPagerLatestMeasure);
                pcZoneMeasure.setPosition(0);
            } else {
                if (viewPagerLatestMeasure != null) {
                    viewPagerLatestMeasure.setVisibility(View.GONE);
                    pcZoneMeasure.setVisibility(View.GONE);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows progress on every area before the status request; onGetStatusComplete and
     * onGetStatusFailed both switch it off again.
     */
    public void refreshAreasStatesFromServer() {
        if (getMyActivity() == null){
            return;
        }
        toggleProgressMain(true);
        GetPanelAreaStatusThread getPanelAreaStatusThread = new GetPanelAreaStatusThread(getMyActivity(), this);
        getPanelAreaStatusThread.executeOnThreadPool();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Check  any areas is exists
        List<AreaModel> areaModelList = getAreas();
        // && binds tighter than ||, so areas are hidden when there are none, or when areas exist
        // but none has zones; e.g. two areas with empty zone lists hide the pager.
        if (!isAreasValid() || areaModelList != null && !isAnyZonesExist(areaModelList)) {
            toggleShowHideAreas(View.INVISIBLE);
        } else {
            toggleShowHideAreas(View.VISIBLE);
        }
        // Online panels fetch states from the server, and the measure pager is then redrawn from
        // the callbacks; offline panels draw the measures held in the session straight away.
        if (UserSession.getInstance().getCurrentPanel() != null) {
            if (UserSession.getInstance().getCurrentPanel().isOnlineMode()) {
                refreshAreasStatesFromServer();
            } else {
                showMeasure();
            }
        }

        cbAddDevice.setVisibility(mListener != null && mListener.canAccessAddDeviceWizard() ?  View.VISIBLE :  View.GONE);

        // A new receiver is made on every start and removed in onStop, so it only listens while
        // the fragment is started.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The action name is built from the package at run time, matching the filter
                // below.
                if  ((GatewayMobile.currentPackage + ".refreshAreas").equals(action)) {
                    refreshAreasStatesFromServer();
                }
            }
        };


        IntentFilter filter = new IntentFilter(GatewayMobile.currentPackage + ".refreshAreas");
        GlobalMethods.registerAppReceiver(GatewayMobile.getInstance(), receiver, filter);
    }

    private BroadcastReceiver receiver;

    @Override
    public void onStop() {
        GatewayMobile.getInstance().unregisterReceiver(receiver);
        Analytics.with(getContext()).track("Control Screen Closed");
        super.onStop();
    }

    /**
     * Stops at the first area whose zone list is non-null and non-empty; an empty area list gives
     * false.
     */
    private boolean isAnyZonesExist(List<AreaModel> areaModelList) {
        boolean result = false;
        for (int i = 0; i < areaModelList.size(); i++) {
            AreaModel area = areaModelList.get(i);
            if (area.getZones() != null && !area.getZones().isEmpty()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Does nothing before onCreateView has set the pager. Hiding also hides the measure views,
     * while showing rebuilds the area pages.
     */
    private void toggleShowHideAreas(int visibleStatus) {
        if (mPager == null) {
            return;
        }
        mPager.setVisibility(visibleStatus);
        if (visibleStatus != View.VISIBLE) {
            viewPagerLatestMeasure.setVisibility(View.GONE);
            pcZoneMeasure.setVisibility(View.GONE);
        } else {
            refreshAreasUI();
        }
    }

    @Override
    protected void getActionError() {
        GlobalMethods.showShortTost(getMyActivity(), getMyActivity().getResources().getString(R.string.panel_connect_failed));
    }

    @Override
    public void toggleMeasures(int visibleStatus) {

        if (visibleStatus == View.VISIBLE) {
            showMeasure();
        }
    }


    @Override
    public void refreshCurrentScreen() {

        if (getMyActivity() == null || mListener == null) {
            return;
        }
        // Check  any areas is exists
        List<AreaModel> areaModelList = getAreas();
        if (!isAreasValid() || areaModelList != null && !isAnyZonesExist(areaModelList)) {
            toggleShowHideAreas(View.INVISIBLE);
        } else {
            toggleShowHideAreas(View.VISIBLE);
        }

        if (isAdded()) {
            if (mListener != null && UserSession.getInstance().getCurrentPanel() != null) {
                mListener.setAreasMode();
            }
            if (!isAreasValid()) {
                GlobalMethods.showShortTost(getMyActivity(), R.string.no_areas);
            }

            if (mPager == null) {
                return;
            }

            refreshAreasUI();
            mPager.post(this::refreshAreasUI);

            fetchZonesAndMeasures();
        }
    }



    @Override
    public void onGetLatestMeasureComplete() {
        showMeasure();
    }

    @Override
    protected void refreshSession() {
        if (mListener != null) {
            mListener.refreshSession();
        }
    }

    @Override
    public void onLoginComplete() {
        if (mListener != null && mListener.canAccessAddDeviceWizard()) {
            cbAddDevice.setVisibility(View.VISIBLE);
        } else {
            cbAddDevice.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetStatusComplete(ArrayList arr) {

        if (getMyActivity() == null) {
            return;
        }

        List<AreaModel> areaModelList = getAreas();

        if (!isAreasValid() || areaModelList != null && !isAnyZonesExist(areaModelList)) {
            toggleShowHideAreas(View.INVISIBLE);
        } else {
            toggleShowHideAreas(View.VISIBLE);
        }
        toggleProgressMain(false);
        if (isAdded()) {
            if (areaModelList == null || areaModelList.isEmpty()) {
                GlobalMethods.showShortTost(getMyActivity(), R.string.no_areas);
            }

            if (mListener != null ) {
                mListener.hideReconnectProgress();
            }
            if (areaModelList != null && isAreasValid()) {
                for (int i = 0; i < areaModelList.size(); i++) {
                    AreaModel areaM = areaModelList.get(i);
                    // Relies on page i matching area i, as showAreas builds the adapter from this
                    // same list.
                    refreshAreaUI(areaM, i);
                }
            }
            refreshCurrentScreen();
            refreshAreasUI();

            fetchZonesAndMeasures();

        }
    }

    @Override
    public void onGetStatusFailed() {
        if (getMyActivity() == null) {
            return;
        }
        toggleProgressMain(false);
        if (isAdded()) {
            GlobalMethods.showShortTost(getMyActivity(), getMyActivity().getResources().getString(R.string.action_error));
        }

    }
    @Override
    public void onError(String msg) {
        try {
            if (getMyActivity() != null) {
                GlobalMethods.showShortTost(getMyActivity(), msg);
            }
        } catch (Exception e) {
            Log.e("exception", "Exception in FragmentMainAreas" + e.getMessage());
        }
    }

    @Override
    public void onReconnectedComplete() {
        if (!isFragmentVisible || mListener == null) {
            return;
        }
        mListener.closeSettings();
        loadAreaStatus();
    }

    @Override
    public void onConnectedFailed() {
        Log.d("reconnectProc", "onConnectedFailed");
    }


    @Override
    public void onLoadTroublesComplete(ArrayList arr) {

        if (mListener != null && getMyActivity() != null && isAdded()) {
            refreshAreasUI();
            fetchZonesAndMeasures();
        }

    }


    /**
     * Uses the child fragment manager because the area pages are fragments inside this one.
     * Setting the offscreen limit to the area count, e.g. 4 for four areas, keeps every page alive
     * instead of only the neighbours.
     */
    private void showAreas() {
        ArrayList<AreaModel> areaModels = getAreas();
        if (!isAreasValid()) {
            return;
        }
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), areaModels);
        mPager.setAdapter(mPagerAdapter);
        if (areaModels != null) {
            mPager.setOffscreenPageLimit(areaModels.size());
        }
        tlAreaNames.setupWithViewPager(mPager);
        mPagerAdapter.notifyDataSetChanged();

    }

    private boolean isAreasValid() {
        List<AreaModel> areaModelList = getAreas();
        return areaModelList != null && !areaModelList.isEmpty();
    }

    /**
     * ViewPager clamps the index to the page count, so currentView 3 with two areas selects page
     * 1.
     */
    private void setCurrentPage() {
        mPager.setCurrentItem(currentView);
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * The tabs here are a TabLayout, so these listener methods are left empty.
     */
    @Override
    public void onTabSelected(MaterialTab materialTab) {
    }

    @Override
    public void onTabReselected(MaterialTab materialTab) {
    }

    @Override
    public void onTabUnselected(MaterialTab materialTab) {
    }

    @Override
    public void onLoadTroublesFailed() {
        fetchZonesAndMeasures();
    }


    private void fetchZonesAndMeasures() {
        if (getMyActivity() != null) {
            GetZonesAndMeasuresThread getZonesAndMeasuresThread = new GetZonesAndMeasuresThread(getMyActivity(),this);
            getZonesAndMeasuresThread.executeOnThreadPool();
        }
    }



    private void loadAreaStatus() {
        fetchZonesAndMeasures();
    }


    /**
     * Takes the last known location first, then asks for a fresh one without waiting; the send
     * runs 500 ms later with whatever coordinates are set by then, or 0 and 0. The delayed task
     * quits if the fragment has lost its activity.
     */
    @Override
    public void startPanic() {

        Location locationNative = initFindLocation();
        if (locationNative == null) {
            latitude = 0;
            longitude = 0;
        } else {
            latitude = locationNative.getLatitude();
            longitude = locationNative.getLongitude();
        }
        findMyLocation(false);

        new Handler().postDelayed(() -> {
            if (getMyActivity() == null){
                return;
            }
            SendPanicThread sp = new SendPanicThread(getMyActivity(), null , FragmentMainAreas.this, latitude, longitude);
            sp.executeOnThreadPool();
        }, 500);
    }

    @Override
    public void receiveCurrentLocation(String location) {
        if (location != null) {
            setCurrentLocation(location);
        }
    }

    /**
     * "-1" is skipped. The JSON may name fields mLatitude/mLongitude or
     * mLatitudeDegrees/mLongitudeDegrees, e.g. {"mLatitudeDegrees":1.5,"mLongitudeDegrees":2.5}
     * sets 1.5 and 2.5; if either is absent the coordinates stay as they were, and parse errors
     * are only printed.
     */
    private void setCurrentLocation(String location) {
        if (!location.equals("-1")) {
            JSONObject json;
            try {
                json = new JSONObject(location);
                String latitudeField = json.has("mLatitude") ? "mLatitude" : "mLatitudeDegrees";
                String longitudeField = json.has("mLongitude") ? "mLongitude" : "mLongitudeDegrees";
                if (json.has(latitudeField) && json.has(longitudeField)) {
                    latitude = json.getDouble(latitudeField);
                    longitude = json.getDouble(longitudeField);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The tabs become INVISIBLE rather than GONE so the layout keeps their space while the
     * listener's progress bar shows.
     */
    public void toggleShowProgressSubTitle(int visibleStatus) {
        if (visibleStatus == View.VISIBLE) {
            if (tlAreaNames != null) {
                tlAreaNames.setVisibility(View.INVISIBLE);
            }
            if (mListener != null) {
                mListener.toggleAvlPbState(true);
            }
        } else {
            if (tlAreaNames != null) {
                tlAreaNames.setVisibility(View.VISIBLE);
            }
            if (mListener != null) {
                mListener.toggleAvlPbState(false);
            }
        }
    }

    /**
     * Hiding goes through toggleShowHideAreas, since toggleMeasures does nothing for the invisible
     * case.
     */
    public void clearAreasUi() {
        toggleShowHideAreas(View.INVISIBLE);
        toggleMeasures(View.INVISIBLE);
        toggleProgressMain(false);
    }

}
