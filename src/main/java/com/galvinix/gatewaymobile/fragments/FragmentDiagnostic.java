/*
 * Shows a panel's diagnostic details: version, MAC and connection type, then collapsible Ethernet,
 * Wi-Fi, GSM and radio sections, all starting collapsed. onStart and refreshCurrentScreen ask the
 * inner ControllerNetwork to start a LoadDiagnosticInfoThread, which first locks back navigation
 * and shows a progress bar. When onLoadDiagnosticComplete is called back, the controller unlocks
 * back, hides the progress and passes the current panel from UserSession to setValues. setValues
 * hides each row whose value is missing and shrinks that section's expanded weight for every
 * hidden row. onCreateView must have bound the view fields before setValues or toggleExpand run.
 */
package com.galvinix.gatewaymobile.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.LoadDiagnosticInfoThread;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gatewaymobile.sys_classes.ImplementsMethods;
import com.github.aakira.expandablelayout.ExpandableWeightLayout;

public class FragmentDiagnostic extends FragmentParent {

    private RelativeLayout rlPanelVersion, rlMac, rlConnectedUsing, rlWifi;
    /**
     * Filled at the end of onCreateView in the order Ethernet, Wi-Fi, GSM, radio. That order is
     * what makes the click listeners' chapter numbers 0 to 3 map to the right section; it is null
     * until then.
     */
    ExpandableWeightLayout[] expandableWeightLayouts;

    /**
     * Bound in onCreateView; setValues fills each from a formatted string resource or hides it
     * when its value is missing.
     */
    private TextView tvPanelVerTitle,tvMacTitle, tvConnectedUsing,
            tvEthernetIp, tvEthernetMask, tvEthernetGateway,
            tvSSID, tvRssiWifi, tvIpWifi, tvMaskWifi, tvDnsWifi, tvGatewayWifi,
            tvIpGsm, tvMaskGsm, tvDnsGsm, tvIMEIGsm, tvRssiGsm, tvGatewayGsm, tvProviderGsm, tvStatusDescGsm,
            tvHardwareVer, tvSoftwareVer, tvFrequency;

    /**
     * Expanded weight of each section when all its rows are shown. setValues resets the fields to
     * these same numbers on each load, so a change here must be made there too.
     */
    private float weightRadio = 0.33f, weightGsm = 0.66f, weightWifi = 0.66f, weightEthernet = 0.33f;

    private ExpandableWeightLayout expandEthernetInfo, expandWifiInfo, expandGsmInfo, expandRadioInfo;

    /**
     * Inner (non-static) class, so its callbacks can reach mListener, getMyActivity() and
     * setValues of this fragment.
     */
    private ControllerNetwork controllerNetwork = new ControllerNetwork();

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_panel_info, container, false);
        expandEthernetInfo = (ExpandableWeightLayout) v.findViewById(R.id.expandEthernetInfo);
        // Posted so the collapse runs later on the UI thread, once the view is attached; the same
        // is done for all four sections, so every section is closed when the screen opens.
        expandEthernetInfo.post(()-> expandEthernetInfo.collapse(-1, null));
        ((RelativeLayout) v.findViewById(R.id.rlEthernet)).setOnClickListener(v1 -> toggleExpand(0));
        expandWifiInfo = (ExpandableWeightLayout) v.findViewById(R.id.expandWifiInfo);
        expandWifiInfo.post(()-> expandWifiInfo.collapse(-1, null));
        // Kept as a field, unlike the other section headers, because setValues hides the whole
        // Wi-Fi row for some panel versions.
        rlWifi = (RelativeLayout) v.findViewById(R.id.rlWifi);
        rlWifi.setOnClickListener(v1 -> toggleExpand(1));
        expandGsmInfo = (ExpandableWeightLayout) v.findViewById(R.id.expandGsmInfo);
        expandGsmInfo.post(()-> expandGsmInfo.collapse(-1, null));
        ((RelativeLayout) v.findViewById(R.id.rlGsm)).setOnClickListener(v1 -> toggleExpand(2));
        expandRadioInfo = (ExpandableWeightLayout) v.findViewById(R.id.expandRadioInfo);
        expandRadioInfo.post(()-> expandRadioInfo.collapse(-1, null));
        // Row containers whose visibility setValues switches when the version, MAC or connection
        // type is missing.
        rlPanelVersion = (RelativeLayout) v.findViewById(R.id.rlPanelVersion);
        rlMac = (RelativeLayout) v.findViewById(R.id.rlMac);
        rlConnectedUsing = (RelativeLayout) v.findViewById(R.id.rlConnectedUsing);
        ((RelativeLayout) v.findViewById(R.id.rlRadio)).setOnClickListener(v1 -> toggleExpand(3));

        tvPanelVerTitle = (TextView) v.findViewById(R.id.tvPanelVerTitle);
        tvMacTitle = (TextView) v.findViewById(R.id.tvMacTitle);
        tvConnectedUsing = (TextView) v.findViewById(R.id.tvConnectedUsing);
        tvEthernetMask = (TextView) v.findViewById(R.id.tvEthernetMask);
        tvEthernetGateway = (TextView) v.findViewById(R.id.tvEthernetGateway);
        tvEthernetIp = (TextView) v.findViewById(R.id.tvEthernetIp);
        tvIpWifi = (TextView) v.findViewById(R.id.tvIpWifi);
        tvMaskWifi = (TextView) v.findViewById(R.id.tvMaskWifi);
        tvDnsWifi = (TextView) v.findViewById(R.id.tvDnsWifi);
        tvSSID = (TextView) v.findViewById(R.id.tvSsidWifi);
        tvRssiWifi = (TextView) v.findViewById(R.id.tvRssiWifi);
        tvGatewayWifi = (TextView) v.findViewById(R.id.tvGatewayWifi);
        tvIpGsm = (TextView) v.findViewById(R.id.tvIpGsm);
        tvMaskGsm = (TextView) v.findViewById(R.id.tvMaskGsm);
        tvDnsGsm = (TextView) v.findViewById(R.id.tvDnsGsm);
        tvIMEIGsm = (TextView) v.findViewById(R.id.tvIMEIGsm);
        tvRssiGsm = (TextView) v.findViewById(R.id.tvRssiGsm);
        tvGatewayGsm = (TextView) v.findViewById(R.id.tvGatewayGsm);
        tvProviderGsm = (TextView) v.findViewById(R.id.tvProviderGsm);
        tvStatusDescGsm = (TextView) v.findViewById(R.id.tvStatusDescGsm);
        tvSoftwareVer = (TextView) v.findViewById(R.id.tvSoftwareVer);
        tvHardwareVer = (TextView) v.findViewById(R.id.tvHardwareVer);
        tvFrequency = (TextView) v.findViewById(R.id.tvFrequency);

        // Built after all four layouts are found, so it holds no nulls.
        expandableWeightLayouts = new ExpandableWeightLayout[]{
                expandEthernetInfo,
                expandWifiInfo,
                expandGsmInfo,
                expandRadioInfo
        };

        return v;
    }

    /**
     * Toggles the chosen section and collapses the rest, so at most one section stays open through
     * taps. Example: with Ethernet open, tapping Wi-Fi (chapter 1) collapses Ethernet and opens
     * Wi-Fi; tapping Wi-Fi again closes it. A chapter outside 0 to 3 just collapses all.
     */
    public void toggleExpand(int chapter) {
        for (int i = 0; i < expandableWeightLayouts.length; i++) {
            if (i == chapter) {
                expandableWeightLayouts[i].toggle();
            } else {
                expandableWeightLayouts[i].collapse(-1, null);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Puts the activity into diagnostic mode before the load starts. The load runs on every
        // start, so coming back to this screen fetches fresh data.
        if (mListener != null) {
            mListener.setDiagnosticMode();
        }
        controllerNetwork.loadDiagnosticInfo();
    }

    /**
     * Catches Throwable, so null, blank or non-numeric text all give the default instead of an
     * exception. Example: "-70" gives -70, "n/a" with default 0 gives 0.
     */
    public static int safeParse(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    public void setValues(PanelModel panel) {
        // Quietly does nothing when the fragment is detached or no panel is loaded, leaving the
        // views as they were.
        if (getMyActivity() == null || panel == null) return;

        // start from the full weights on every load so repeated refreshes don't keep shrinking them
        weightRadio = 0.33f;
        weightGsm = 0.66f;
        weightWifi = 0.66f;
        weightEthernet = 0.33f;

        Resources res = getMyActivity().getResources();

        // The literal text "null" is treated as a missing value, the same as a Java null.
        if (panel.getPanelVersion() == null || panel.getPanelVersion().equals("null")) {
            rlPanelVersion.setVisibility(View.GONE);
        } else {
            rlPanelVersion.setVisibility(View.VISIBLE);

            // Only checked when a version is present. With no version, rlWifi keeps whatever
            // visibility the previous load gave it.
            if (GlobalMethods.isPanelVerStartWithOne(panel)){
                rlWifi.setVisibility(View.GONE);
            } else {
                rlWifi.setVisibility(View.VISIBLE);
            }

            tvPanelVerTitle.setText(res.getString(R.string.panel_ver, panel.getPanelVersion()));
        }

        if (panel.getMac() == null || panel.getMac().equals("null")) {
            rlMac.setVisibility(View.GONE);
        } else {
            rlMac.setVisibility(View.VISIBLE);
            tvMacTitle.setText(res.getString(R.string.mac, panel.getMac()));
        }

        if (panel.getConnectedUsing() == null || panel.getConnectedUsing().equals("null")) {
            rlConnectedUsing.setVisibility(View.GONE);
        } else {
            rlConnectedUsing.setVisibility(View.VISIBLE);
            tvConnectedUsing.setText(res.getString(R.string.connected_using, panel.getConnectedUsing()));
        }

        // Each row tests the section object for null before the field, so a missing Ethernet
        // section hides all three rows and takes all three 0.11 steps.
        if (panel.getEthernetInfo() == null || panel.getEthernetInfo().ip == null) {
            tvEthernetIp.setVisibility(View.GONE);
            // The subtraction runs in double and is cast back to float, so the results are only
            // close to multiples of 0.11.
            weightEthernet = (float) (weightEthernet - 0.11);
        } else {
            tvEthernetIp.setVisibility(View.VISIBLE);
            tvEthernetIp.setText(res.getString(R.string.ip_address, panel.getEthernetInfo().ip));
        }

        if (panel.getEthernetInfo() == null || panel.getEthernetInfo().mask == null) {
            tvEthernetMask.setVisibility(View.GONE);
            weightEthernet = (float) (weightEthernet - 0.11);
        } else {
            tvEthernetMask.setVisibility(View.VISIBLE);
            tvEthernetMask.setText(res.getString(R.string.mask_ip, panel.getEthernetInfo().mask));
        }

        // With no Ethernet data at all, three steps take 0.33 down to about 0, so the expanded
        // section has almost no height.
        if (panel.getEthernetInfo() == null || panel.getEthernetInfo().gateway == null) {
            tvEthernetGateway.setVisibility(View.GONE);
            weightEthernet = (float) (weightEthernet - 0.11);
        } else {
            tvEthernetGateway.setVisibility(View.VISIBLE);
            tvEthernetGateway.setText(res.getString(R.string.panel_gateway, panel.getEthernetInfo().gateway));
        }

        // Each Ethernet row that is missing takes 0.11 off the section height, so one missing row
        // gives 0.33 - 0.11 ≈ 0.22. The weight is set on every load, so rows that come back get
        // their height back.
        expandEthernetInfo.setExpandWeight(weightEthernet);

        // Wi-Fi has six rows at 0.11 each from 0.66. Example: with SSID and RSSI missing, the
        // weight becomes about 0.66 - 0.22 = 0.44; with all six missing it is about 0.
        if (panel.getWifiInfo() == null || panel.getWifiInfo().ip == null) {
            tvIpWifi.setVisibility(View.GONE);
            weightWifi = (float) (weightWifi - 0.11);
        } else {
            tvIpWifi.setVisibility(View.VISIBLE);
            tvIpWifi.setText(res.getString(R.string.ip_address, panel.getWifiInfo().ip));
        }

        if (panel.getWifiInfo() == null || panel.getWifiInfo().mask == null) {
            tvMaskWifi.setVisibility(View.GONE);
            weightWifi = (float) (weightWifi - 0.11);
        } else {
            tvMaskWifi.setVisibility(View.VISIBLE);
            tvMaskWifi.setText(res.getString(R.string.mask_ip, panel.getWifiInfo().mask));
        }

        if (panel.getWifiInfo() == null || panel.getWifiInfo().dns == null) {
            tvDnsWifi.setVisibility(View.GONE);
            weightWifi = (float) (weightWifi - 0.11);
        } else {
            tvDnsWifi.setVisibility(View.VISIBLE);
            tvDnsWifi.setText(res.getString(R.string.dns, panel.getWifiInfo().dns));
        }

        if (panel.getWifiInfo() == null || panel.getWifiInfo().ssid == null) {
            tvSSID.setVisibility(View.GONE);
            weightWifi = (float) (weightWifi - 0.11);
        } else {
            tvSSID.setVisibility(View.VISIBLE);
            tvSSID.setText(res.getString(R.string.ssid, panel.getWifiInfo().ssid));
        }

        if (panel.getWifiInfo() == null || panel.getWifiInfo().rssi == null) {
            tvRssiWifi.setVisibility(View.GONE);
            weightWifi = (float) (weightWifi - 0.11);
        } else {
            tvRssiWifi.setVisibility(View.VISIBLE);
            // The unit is picked from the number's sign. "-67" shows dBm, while "80" shows %. Text
            // that can't be parsed falls back to 0, which also shows %.
            String rssiMode = safeParse(panel.getWifiInfo().rssi, 0) >= 0 ? "%" : "dBm";
            tvRssiWifi.setText(res.getString(R.string.rssi_level, panel.getWifiInfo().rssi, rssiMode));
        }

        if (panel.getWifiInfo() == null || panel.getWifiInfo().gateway == null) {
            tvGatewayWifi.setVisibility(View.GONE);
            weightWifi = (float) (weightWifi - 0.11);
        } else {
            tvGatewayWifi.setVisibility(View.VISIBLE);
            tvGatewayWifi.setText(res.getString(R.string.panel_gateway, panel.getWifiInfo().gateway));
        }

        expandWifiInfo.setExpandWeight(weightWifi);

        // GSM steps are 0.08 over eight rows, so losing every row gives 0.66 - 0.64 ≈ 0.02, not 0
        // as in the other sections.
        if (panel.getGsmInfo() == null || panel.getGsmInfo().ip == null) {
            tvIpGsm.setVisibility(View.GONE);
            weightGsm = (float) (weightGsm - 0.08);
        } else {
            tvIpGsm.setVisibility(View.VISIBLE);
            tvIpGsm.setText(res.getString(R.string.ip_address, panel.getGsmInfo().ip));
        }

        if (panel.getGsmInfo() == null || panel.getGsmInfo().mask == null) {
            tvMaskGsm.setVisibility(View.GONE);
            weightGsm = (float) (weightGsm - 0.08);
        } else {
            tvMaskGsm.setVisibility(View.VISIBLE);
            tvMaskGsm.setText(res.getString(R.string.mask_ip, panel.getGsmInfo().mask));
        }

        if (panel.getGsmInfo() == null || panel.getGsmInfo().dns == null) {
            tvDnsGsm.setVisibility(View.GONE);
            weightGsm = (float) (weightGsm - 0.08);
        } else {
            tvDnsGsm.setVisibility(View.VISIBLE);
            tvDnsGsm.setText(res.getString(R.string.dns, panel.getGsmInfo().dns));
        }

        if (panel.getGsmInfo() == null || panel.getGsmInfo().imei == null) {
            tvIMEIGsm.setVisibility(View.GONE);
            weightGsm = (float) (weightGsm - 0.08);
        } else {
            tvIMEIGsm.setVisibility(View.VISIBLE);
            tvIMEIGsm.setText(res.getString(R.string.imei, panel.getGsmInfo().imei));
        }

        if (panel.getGsmInfo() == null || panel.getGsmInfo().rssi == null) {
            tvRssiGsm.setVisibility(View.GONE);
            weightGsm = (float) (weightGsm - 0.08);
        } else {
            tvRssiGsm.setVisibility(View.VISIBLE);
            // Written as < 0 with the units swapped, but it picks the same unit as the Wi-Fi rule
            // for every input, including unparseable text, which shows %.
            String rssiMode = safeParse(panel.getGsmInfo().rssi, 0) < 0 ? "dBm" : "%";
            tvRssiGsm.setText(res.getString(R.string.rssi_level, panel.getGsmInfo().rssi, rssiMode));
        }

        if (panel.getGsmInfo() == null || panel.getGsmInfo().gateway == null) {
            tvGatewayGsm.setVisibility(View.GONE);
            weightGsm = (float) (weightGsm - 0.08);
        } else {
            tvGatewayGsm.setVisibility(View.VISIBLE);
            tvGatewayGsm.setText(res.getString(R.string.panel_gateway, panel.getGsmInfo().gateway));
        }

        if (panel.getGsmInfo() == null || panel.getGsmInfo().provider == null) {
            tvProviderGsm.setVisibility(View.GONE);
            weightGsm = (float) (weightGsm - 0.08);
        } else {
            tvProviderGsm.setVisibility(View.VISIBLE);
            tvProviderGsm.setText(res.getString(R.string.provider, panel.getGsmInfo().provider));
        }

        if (panel.getGsmInfo() == null || panel.getGsmInfo().statusDesc == null) {
            tvStatusDescGsm.setVisibility(View.GONE);
            weightGsm = (float) (weightGsm - 0.08);
        } else {
            tvStatusDescGsm.setVisibility(View.VISIBLE);
            tvStatusDescGsm.setText(res.getString(R.string.status_desc, panel.getGsmInfo().statusDesc));
        }

        expandGsmInfo.setExpandWeight(weightGsm);

        // Radio has three rows at 0.11 from 0.33, the same arithmetic as Ethernet; all missing
        // gives about 0.
        if (panel.getRadioInfo() == null || panel.getRadioInfo().hardwareInfo == null) {
            tvHardwareVer.setVisibility(View.GONE);
            weightRadio = (float) (weightRadio - 0.11);
        } else {
            tvHardwareVer.setVisibility(View.VISIBLE);
            tvHardwareVer.setText(res.getString(R.string.hw_ver, panel.getRadioInfo().hardwareInfo));
        }

        if (panel.getRadioInfo() == null || panel.getRadioInfo().softwareInfo == null) {
            tvSoftwareVer.setVisibility(View.GONE);
            weightRadio = (float) (weightRadio - 0.11);
        } else {
            tvSoftwareVer.setVisibility(View.VISIBLE);
            tvSoftwareVer.setText(res.getString(R.string.sw_ver, panel.getRadioInfo().softwareInfo));
        }

        if (panel.getRadioInfo() == null || panel.getRadioInfo().frequency == null) {
            tvFrequency.setVisibility(View.GONE);
            weightRadio = (float) (weightRadio - 0.11);
        } else {
            tvFrequency.setVisibility(View.VISIBLE);
            tvFrequency.setText(res.getString(R.string.frequency, panel.getRadioInfo().frequency));
        }

        expandRadioInfo.setExpandWeight(weightRadio);
    }

    @Override
    public void refreshCurrentScreen() {
        // Same load path as onStart, but it doesn't set diagnostic mode again.
        controllerNetwork.loadDiagnosticInfo();
    }
    @Override
    protected void getActionError() {
        // Shows the generic action-error toast, and only while attached to an activity.
        if (getMyActivity() == null) return;
        GlobalMethods.showShortTost(getMyActivity(), getMyActivity().getResources().getString(R.string.action_error));
    }

    @Override
    protected void refreshSession() {
        // Hands session renewal to the host listener; with no listener nothing happens.
        if(mListener != null) {
            mListener.refreshSession();
        }
    }

    /**
     * Callback object handed to LoadDiagnosticInfoThread as this. The base class ImplementsMethods
     * supplies the callbacks, and this class overrides the reconnect and diagnostic-complete ones.
     */
    class ControllerNetwork extends ImplementsMethods {
        @Override
        public void onReconnectedComplete() {
            // After a reconnect, it hides the reconnect progress and starts the load again.
            // Without a listener, neither happens.
            if (mListener != null) {
                mListener.hideReconnectProgress();
                loadDiagnosticInfo();
            }
        }

        @Override
        public void onLoadDiagnosticComplete() {
            // Undoes the back-press lock and progress bar set in loadDiagnosticInfo. The result
            // isn't passed in: setValues reads whatever panel UserSession holds at this moment.
            if (mListener != null) {
                mListener.toggleBackPress(true);
                mListener.toggleAvlPbState(false);
                setValues(UserSession.getInstance().getCurrentPanel());
            }
        }

        void loadDiagnosticInfo() {
            // Checked before anything is changed, so back press is never locked and the progress
            // bar never shown unless the thread is actually started.
            if (getMyActivity() == null || mListener == null) return;
            mListener.toggleBackPress(false);
            mListener.toggleAvlPbState(true);
            // A new thread is created on every call, with this controller as the callback that
            // receives completion.
            new LoadDiagnosticInfoThread(getMyActivity(), this).executeOnThreadPool();
        }
    }
}
