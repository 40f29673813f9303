/*
 * Shows one alarm area's disarm, arm, stay arm and panic buttons and keeps their colours, enabled
 * flags and status text in step with the area's state. onCreateView binds the views, builds one
 * hold-to-confirm animator per button, finds the area named by the "areaId" argument in the
 * current panel and renders it through setUpStatesUi; setUpStatesUiOutside and startProgressBar
 * re-render it when updates come in from outside. Arm, stay and panic fire only after a full
 * press-and-hold. Disarm is a click that uses the session user code or asks for one. The AreaModel
 * field, the static AreaModel.isPanicAlarm, the UserSession singleton and the two callback
 * interfaces set in onAttach are shared by every method, so onAttach must run before any
 * rendering.
 */
package com.galvinix.gatewaymobile.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.GetAreasStatusThread;
import com.galvinix.gatewaymobile.Thread.GetKeypadsStatusThread;
import com.galvinix.gatewaymobile.Thread.GetOutputsStatusThread;
import com.galvinix.gatewaymobile.Thread.UpdateAreaStateThread;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.dialogs.EditAreaDialog;
import com.galvinix.gatewaymobile.dialogs.UserCodeDialog;
import com.galvinix.gatewaymobile.global.Consts;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.global.Util;
import com.galvinix.gatewaymobile.interfaces.CallToMainAreaInterface;
import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;
import com.galvinix.gatewaymobile.models.AreaModel;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class FragmentArea extends FragmentParent implements View.OnTouchListener {
    /**
     * Cached host activity. onAttach and getMyActivity fill it, onDetach clears it; most UI
     * methods return early while it is null.
     */
    private FragmentActivity myActivity;
    private FrameLayout frPanic, frStayArm, frDisarm, frArm;
    private TextView tvDisarmStatus, tvArmStatus, tvStayStatus, tvAreaState;
    private ImageView ivDisarm, ivArm, ivStayArm, ivArmAlert, ivStayAlert;
    private AVLoadingIndicatorView avlPbPanic, avlPbDisarm;
    private ImageButton editIb;
    private ProgressBar pbArmTouch, pbDisarmTouch, pbStayTouch, pbPanicTouch;
    /**
     * One animator per hold button, each built by initPbAnim. Its isStarted() flag also tells
     * whether a press on that button is still running.
     */
    private ObjectAnimator progressBarArmAnimation, progressBarDisarmAnimation,
            progressBarStayAnimation, progressBarPanicAnimation;

    private ConstraintLayout llAreaContainer;
    /**
     * Short alpha pulse from 0.7 to full, played on the disarm frame when arm or stay is sent.
     */
    private AlphaAnimation fadeIn;

    /**
     * Parent fragment callback used for the subtitle, the measures view and panic. It is cast in
     * onAttach, so the parent must implement CallToMainAreaInterface.
     */
    private CallToMainAreaInterface callToMainAreaInterface;
    private AreaModel area;
    /**
     * Host activity callback used for the panic flag, bypass checks and the update threads.
     */
    private CallToMainInterface mListener;

    public FragmentArea() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status threads start only for a panel with a non-zero id; with no current panel pid
        // stays 0 and nothing is started.
        PanelModel panelModel = UserSession.getInstance().getCurrentPanel();

        int pid = 0;

        if (panelModel != null) {
            pid = UserSession.getInstance().getCurrentPanel().getId();
        }

        if (pid != 0) {
            new GetOutputsStatusThread(getMyActivity(), this).executeOnThreadPool();
            new GetKeypadsStatusThread(getMyActivity(), this).executeOnThreadPool();
        }
    }

    @Override
    public FragmentActivity getMyActivity() {
        if (myActivity == null) {
            //if fragment is attached to a hosting activity return it
            myActivity = getActivity();
        }

        return myActivity;
    }

    /**
     * Public entry for outside updates. It does nothing until an area is set and the fragment has
     * an activity, because setupProgressbar touches both.
     */
    public void startProgressBar() {
        if (area != null && getActivity() != null) {
            setupProgressbar();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the cache here makes every later getMyActivity() guard return early once the
        // fragment is off its activity.
        myActivity = null;
    }

    @Override
    public void onAttach(Context context) {
        // The activity is stored before super.onAttach so that the casts below can use it. If the
        // context is not a FragmentActivity, mListener becomes null, and a host or parent that
        // lacks the interface makes the cast throw ClassCastException.
        if(context instanceof FragmentActivity){
            myActivity = (FragmentActivity)context;
        }
        super.onAttach(context);
        mListener = (CallToMainInterface) myActivity;
        callToMainAreaInterface = (CallToMainAreaInterface) getParentFragment();
    }

    /**
     * Both loading spinners start hidden. A spinner is shown only while a disarm or panic request
     * is pending.
     */
    private void initGeneral() {
        toggleAvlPbState(avlPbPanic, false);
        toggleAvlPbState(avlPbDisarm, false);
    }

    /**
     * Sets every direct child of the container to the given visibility, one level deep. Only
     * INVISIBLE is passed on to the parent's toggleMeasures; VISIBLE leaves the parent unchanged.
     */
    private void toggleAreaView(int visibilityValue) {
        //set all the views in this fragment to the given visibility
        for (int i = 0; i < llAreaContainer.getChildCount(); i++) {
            View child = llAreaContainer.getChildAt(i);
            child.setVisibility(visibilityValue);
        }

        if (visibilityValue == View.INVISIBLE) {
            //casting the parent to Fragment Areas in order to toggle Hide Measures view
            callToMainAreaInterface.toggleMeasures(visibilityValue);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Order matters here: initialize must bind the views before setupArea renders into them,
        // and initGeneral then hides the spinners that rendering may have touched.
        View view = inflater.inflate(R.layout.fragment_area, container, false);

        initFadingLong();
        initFading();
        initFadingOut();

        initialize(view);

        // Without arguments the lookup runs with -1, and the screen is shown empty unless an area
        // has that id.
        int areaId = -1;

        if (getArguments() != null) {
            areaId = getArguments().getInt("areaId", -1);
        }

        setupArea(areaId);

        initGeneral();

        return view;
    }

    private void setupArea(int areaId) {
        // A null result (no panel, no areas, or no match) hides all area controls; otherwise they
        // are shown and rendered.
        area = getAreaById(areaId);

        //there isn't an area to show
        if (area == null) {
            //toggle all views to invisible
            toggleAreaView(View.INVISIBLE);
        } else {
            //toggle the views to visible
            toggleAreaView(View.VISIBLE);
            setUpStatesUi();
        }
    }

    /**
     * Linear search of the current panel's areas that returns the first one whose id matches.
     * Returns null when the panel or its list is missing or empty, or when nothing matches.
     */
    private AreaModel getAreaById(int areaId) {
        AreaModel area = null;
        PanelModel panel = UserSession.getInstance().getCurrentPanel();

        if (panel != null && panel.getAreas() != null && !panel.getAreas().isEmpty()) {
            for (AreaModel curArea : panel.getAreas()) {
                if (curArea.getId() == areaId) {
                    area = curArea;
                    break;
                }
            }
        }

        return area;
    }

    /**
     * Replaces the displayed area with an externally refreshed model. An exact "disarmed" state
     * also ends any running exit timer and hides the disarm spinner before the UI and the
     * countdown are redrawn.
     */
    public void setUpStatesUiOutside(AreaModel areaParam) {
        area = areaParam;
        String tempType = areaParam.getState();
        areaParam.setState(tempType);


        if(area.getState().equals("disarmed")){
            area.setIsTimerInProcess(false);
            toggleAvlPbState(avlPbDisarm, false);
        }
        setUpStatesUi();
        setupProgressbar();
    }

    /**
     * Renders the area in layers, each able to override the one before: panic, then the armed
     * state, readiness alerts, alarm text, the no-zones lockout, edit button visibility and
     * finally the panel's panic permission. It returns early if the views are not built, no area
     * is set, or the fragment is detached.
     */
    private void setUpStatesUi() {

        if(tvAreaState == null || area == null || getMyActivity() == null){
            return;
        }

        Log.i("FragmentArea", "setUpStatesUi");
        tvAreaState.setVisibility(View.VISIBLE);


        // A panic from either the static flag or the activity shows the blinking panic button.
        // Only disarm stays enabled, because arm, stay and panic are switched off.
        if (AreaModel.isPanicAlarm == 1 || mListener.isPanic()) {
            setupUiPanic(true);
            frDisarm.setEnabled(true);
            frPanic.setEnabled(false);


            frArm.setEnabled(false);
            frStayArm.setEnabled(false);

        } else {
            setupUiPanic(false);
            frPanic.setEnabled(true);
        }



        if (area.getState() != null) {

            Resources res = getMyActivity().getResources();
            // Any non-null state enables panic again after the block above; the in-progress
            // branch, the no-zones check and the panel permission check further down can still
            // turn it off.
            frPanic.setEnabled(true);

            // Disarmed: the disarm button is shown active in green, arm and stay in white, and all
            // three are enabled so that the user can arm from here.
            if (area.getState().equalsIgnoreCase("disarmed")) {

                Log.i("FragmentArea", "setUpStatesUi DISARMED_STATE " + area.getName());
                callToMainAreaInterface.setMainSubTitle(area.getName());
                toggleAvlPbState(avlPbDisarm, false);

                setupUiDisarm(true);

                setupUiArm(false);
                setupUiStay(false);

                frArm.setBackground(ContextCompat.getDrawable(getMyActivity(), R.drawable.btn_white));
                ivArm.setImageDrawable(ContextCompat.getDrawable(getMyActivity(), R.drawable.ic_arm_gray));

                frStayArm.setBackground(ContextCompat.getDrawable(getMyActivity(), R.drawable.btn_white));

                tvAreaState.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.greenState));
                tvAreaState.setText(res.getString(R.string.disarmed_title));

                if (!frArm.isEnabled())
                    frArm.setEnabled(true);

                if (!frStayArm.isEnabled())
                    frStayArm.setEnabled(true);

                frDisarm.setEnabled(true);

            } else if (area.getState().equalsIgnoreCase("armed") ||
                    area.getState().equalsIgnoreCase("stay_armed")) {
                callToMainAreaInterface.setMainSubTitle(area.getName());

                // Armed and stay armed both lock the arm and stay buttons below and leave only
                // disarm usable; they differ in colours and state text.
                if (area.getState().equalsIgnoreCase("armed")) {

                    Log.i("FragmentArea", "setUpStatesUi ARMED_STATE " + area.getName());
                    toggleAvlPbState(avlPbDisarm, false);

                    setupUiDisarm(false);
                    setupUiArm(true);
                    setupUiStay(false);

                    frStayArm.setBackground(ContextCompat.getDrawable(getMyActivity(), R.drawable.btn_white));
                    tvAreaState.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.redState));
                    tvAreaState.setText(res.getString(R.string.arm_title));

                } else if (area.getState().equalsIgnoreCase("stay_armed")) {

                    Log.i("FragmentArea", "setUpStatesUi STAY_ARMED_STATE " + area.getName());
                    toggleAvlPbState(avlPbDisarm, false);
                    setupUiStay(true);

                    setupUiDisarm(false);
                    setupUiArm(false);

                    frDisarm.setBackground(ContextCompat.getDrawable(getMyActivity(), R.drawable.btn_white));
                    frArm.setBackground(ContextCompat.getDrawable(getMyActivity(), R.drawable.btn_white));
                    frStayArm.setBackground(ContextCompat.getDrawable(getMyActivity(), R.drawable.btn_orange));
                    tvAreaState.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.orangeState));
                    tvAreaState.setText(res.getString(R.string.stay_arm_title));

                }

                frArm.setEnabled(false);
                frStayArm.setEnabled(false);

                frDisarm.setEnabled(true);

            } else if (area.getState().equals("arm in progress")
                    || area.getState().equals("arm_in_progress")
                    || area.getState().equals("arm_stay_in_progress")
                    || area.getState().equals("stay arm in progress")
                    || area.getState().equals("ARM_IN_PROGRESS")
                    || area.getState().equals("ARM_STAY_IN_PROGRESS")) {

                // In-progress states are matched case-sensitively against several spellings. A
                // name matching none of these falls through with no button changes.
                Log.i("FragmentArea", "setUpStatesUi " + area.getState() + " " + area.getName() +
                        " isInProcess = " + area.getIsTimerInProcess() + " outsideId = " + AreaModel.outsideAreaId);
                frPanic.setEnabled(false);

                // A countdown is started only once. The first time, the process type is derived
                // from the state name ("arm" or "stay") and area.updateAreaUI takes over; when a
                // timer is already running, only the button locks are applied again.
                if (!area.getIsTimerInProcess()) {
                    Log.i("FragmentArea", "setUpStatesUi " + area.getState() + " " + area.getName() + " start");
                    frDisarm.setEnabled(true);

                    if (area.getState().equals("arm in progress") || area.getState().equals("arm_in_progress")
                            || area.getState().equals("ARM_IN_PROGRESS")) {
                        Log.i("FragmentArea", "setUpStatesUi setProcessType arm");
                        area.setProcessType("arm");

                    } else if (area.getState().equals("arm_stay_in_progress")
                            || area.getState().equals("stay arm in progress")
                            || area.getState().equals("ARM_STAY_IN_PROGRESS")) {
                        Log.i("FragmentArea", "setUpStatesUi setProcessType stay");
                        area.setProcessType("stay");
                    }

                    area.updateAreaUI(mListener);

                } else {

                    frArm.setEnabled(false);
                    frStayArm.setEnabled(false);
                    frDisarm.setEnabled(true);
                }
            }
        }

        //check if area is ready to arm (arm and stay indication)
        if (!area.isReady_to_arm() && "disarmed".equalsIgnoreCase(area.getState())) {
            ivArmAlert.setVisibility(View.VISIBLE);
        } else {
            ivArmAlert.setVisibility(View.GONE);
        }

        if (!area.isReady_to_stay() && "disarmed".equalsIgnoreCase(area.getState())) {
            ivStayAlert.setVisibility(View.VISIBLE);
        } else {
            ivStayAlert.setVisibility(View.GONE);
        }
        //check if alarm is active
        if (area.isZone_alarm()) {
            // Zone and 24-hour alarms replace whatever state text was set above with the red alarm
            // text, while the button colours stay as they were.
            tvAreaState.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.red));
            tvAreaState.setText(getResources().getString(R.string.alarm_state));
        }

        if (area.isZone24H_alarm()) {
            tvAreaState.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.red));
            tvAreaState.setText(getResources().getString(R.string.alarm_state));
        }

        //Disable the buttons if the area has no zones
        if (area.getZones().isEmpty()) {
            frDisarm.setEnabled(false);
            frPanic.setEnabled(false);
            frArm.setEnabled(false);
            frStayArm.setEnabled(false);
            tvAreaState.setText(getResources().getString(R.string.no_zone));
        }

        // The edit button shows only when the panel version string starts with "0". A missing
        // panel or version raises an exception, which is caught and hides the button.
        try {
            int visibility = UserSession.getInstance().getCurrentPanel().getPanelVersion().startsWith("0") ?
                    View.VISIBLE : View.GONE;
            editIb.setVisibility(visibility);
        } catch (Throwable ex) {
            editIb.setVisibility(View.GONE);
        }

        //open the edit area dialog
        editIb.setOnClickListener(view -> {
            EditAreaDialog dialog = new EditAreaDialog(getActivity(), area, currentArea -> {
                //refresh the status of the edited area
                new GetAreasStatusThread(getActivity(), UserSession.getInstance(),
                        null, currentArea.getId()).execute();
                return null;
            });
            dialog.show();
        });

        //disable or enable the panic button according to the panel permission
        if(UserSession.getInstance() != null && UserSession.getInstance().getCurrentPanel() != null) {
            if (!UserSession.getInstance().getCurrentPanel().isPanicEnabled()) {
                frPanic.setEnabled(false);
                frPanic.setAlpha(0.5f);
            } else {
                frPanic.setAlpha(1.0f);
            }
        }
    }

    //enable or disable the stay arm button, set the colors according to the status
    private void setupUiStay(boolean enable) {
        if (getMyActivity() == null) {
            return;
        }

        if (enable) {
            frStayArm.setBackground(ContextCompat.getDrawable(getMyActivity(), R.drawable.btn_orange));
            ivStayArm.setImageDrawable(ContextCompat.getDrawable(getMyActivity(),
                    R.drawable.ic_stay_white));
            tvStayStatus.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.white));
        } else {
            frStayArm.setBackground(ContextCompat.getDrawable(getMyActivity(), R.drawable.btn_white));
            ivStayArm.setImageDrawable(ContextCompat.getDrawable(getMyActivity(),
                    R.drawable.ic_stay_gray));
            tvStayStatus.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.areaIconsColor));
        }
    }

    //enable or disable the arm button, set the colors according to the status
    private void setupUiArm(boolean enable) {
        if (getMyActivity() == null) {
            return;
        }

        if (enable) {
            frArm.setBackground(ContextCompat.getDrawable(getMyActivity(), R.drawable.btn_red));
            ivArm.setImageDrawable(ContextCompat.getDrawable(getMyActivity(),
                    R.drawable.ic_arm_white));
            tvArmStatus.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.white));
        } else {
            frArm.setBackground(ContextCompat.getDrawable(getMyActivity(), R.drawable.btn_white));
            ivArm.setImageDrawable(ContextCompat.getDrawable(getMyActivity(),
                    R.drawable.ic_arm_gray));
            tvArmStatus.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.areaIconsColor));
        }
    }

    //enable or disable the disarm button, set the colors according to the status
    private void setupUiDisarm(boolean enable) {
        if (getMyActivity() == null) {
            return;
        }

        if (enable && AreaModel.isPanicAlarm != 1) {
            frDisarm.setBackground(ContextCompat.getDrawable(getMyActivity(), R.drawable.btn_green));
            ivDisarm.setImageDrawable(ContextCompat.getDrawable(getMyActivity(),
                    R.drawable.ic_disarm_white));
            tvDisarmStatus.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.white));
            toggleAvlPbState(avlPbDisarm, false);
        } else {
            frDisarm.setBackground(ContextCompat.getDrawable(getMyActivity(), R.drawable.btn_white));
            ivDisarm.setImageDrawable(ContextCompat.getDrawable(getMyActivity(),
                    R.drawable.ic_disarm_gray));
            tvDisarmStatus.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.areaIconsColor));
        }
    }

    //when panic state is active set the buttons accordingly
    private void setupUiPanic(boolean enable) {
        if (getMyActivity() == null) {
            return;
        }

        try {
            if (enable) {
                frDisarm.setBackground(ContextCompat.getDrawable(getMyActivity(), R.drawable.btn_white));

                frPanic.setBackground(ContextCompat.getDrawable(getMyActivity(), R.drawable.btn_red));
                Animation mBlinkAnimation = AnimationUtils.loadAnimation(getMyActivity(), R.anim.blink);
                frPanic.startAnimation(mBlinkAnimation);
            } else {
                frDisarm.setBackground(ContextCompat.getDrawable(
                        getMyActivity(), R.drawable.btn_green));
                frPanic.setBackground(ContextCompat.getDrawable(getMyActivity(), R.drawable.btn_yellow));
                frPanic.clearAnimation();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because renders can start both from outside callers and from the delayed post
     * below. With no timer running, the current exit delays are reset to the configured ones, and
     * a pending arm or stay is rendered again after 250 ms; otherwise the disarm spinner is hidden
     * and the UI rendered at once.
     */
    private synchronized void setupProgressbar() {

        if (getMyActivity() != null && area != null) {

            if (!area.getIsTimerInProcess()) {

                try {

                    area.setCurrent_exit_delay(area.getExitDelayTime());
                    area.setCurrent_stay_exit_delay(area.getStayExitDelayTime());

                    if (area.getProcessType().equals("arm") || area.getProcessType().equals("stay")) {

                        // The delayed render checks the activity again because the fragment may be
                        // detached within the 250 ms wait.
                        tvAreaState.postDelayed(() -> {
                            if (getMyActivity() != null) {
                                setUpStatesUi();
                            }
                        }, 250);

                    } else {

                        toggleAvlPbState(avlPbDisarm, false);
                        setUpStatesUi();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (area != null) {

            // While a timer runs, the state text shows the remaining delay. For example, process
            // type "arm" with a current exit delay of 30 shows the arm-progress string followed by
            // " 30" in red; "stay" uses the stay delay in orange.
            if (area.getIsTimerInProcess()) {

                if (area.getProcessType().equals("arm")) {
                    tvAreaState.setTextColor(getResources().getColor(R.color.redState));

                    try {
                        tvAreaState.setText(String.format("%s %d", getResources()
                                .getString(R.string.arm_progress1), area.getCurrent_exit_delay()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (area.getProcessType().equals("stay")) {
                    tvAreaState.setTextColor(getResources().getColor(R.color.orangeState));
                    tvAreaState.setText(getResources().getString(R.string.stay_armed_progress1)
                            + " " + area.getCurrent_stay_exit_delay());
                }

                setUpStatesUi();
            }
        }
    }

    /**
     * Builds a one-second fade-in held at full alpha into a local variable.
     */
    private void initFadingLong() {
        //make the fade in to show the button
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000);
        fadeIn.setFillAfter(true);
    }

    private void initFading() {
        fadeIn = new AlphaAnimation(0.7f, 1);
        fadeIn.setDuration(200);
        fadeIn.setFillAfter(true);
    }

    /**
     * Builds a half-second fade-out held at zero alpha into a local variable.
     */
    private void initFadingOut() {
        //make the fade out to hide the button
        AlphaAnimation fadeIn = new AlphaAnimation(1, 0);
        fadeIn.setDuration(500);
        fadeIn.setFillAfter(true);
    }

    /**
     * Binds every view, creates the four hold animators and wires the buttons. The arm, stay and
     * panic frames get this fragment as their touch listener, while disarm gets a click listener.
     */
    private void initialize(View view) {

        avlPbPanic = view.findViewById(R.id.aviPbPanic);
        avlPbDisarm = view.findViewById(R.id.aviPbDisarm);

        llAreaContainer = view.findViewById(R.id.llAreaContainer);

        ivStayAlert = view.findViewById(R.id.ivStayAlert);
        ivArmAlert = view.findViewById(R.id.ivArmAlert);

        ArrayList<FrameLayout> arrFr = new ArrayList<>();

        ivDisarm = view.findViewById(R.id.ibDisarm);
        ivArm = view.findViewById(R.id.ibArm);
        ivStayArm = view.findViewById(R.id.ibStayarm);

        tvDisarmStatus = view.findViewById(R.id.tvDisarmStatus);
        tvArmStatus = view.findViewById(R.id.tvArmStatus);
        tvStayStatus = view.findViewById(R.id.tvStayStatus);

        pbArmTouch = view.findViewById(R.id.pbArmTouch);
        progressBarArmAnimation = initPbAnim(pbArmTouch, progressBarArmAnimation);

        pbDisarmTouch = view.findViewById(R.id.pbDisarmTouch);
        progressBarDisarmAnimation = initPbAnim(pbDisarmTouch, progressBarDisarmAnimation);

        pbStayTouch = view.findViewById(R.id.pbStayTouch);
        progressBarStayAnimation = initPbAnim(pbStayTouch, progressBarStayAnimation);

        pbPanicTouch = view.findViewById(R.id.pbPanicTouch);
        progressBarPanicAnimation = initPbAnim(pbPanicTouch, progressBarPanicAnimation);

        frDisarm = view.findViewById(R.id.frDisarm);


        // When Util.isDeviceScreenLocked() is true, disarm uses the code stored in the session.
        // Otherwise a code dialog opens that accepts any non-null text. In both cases a disarm
        // hold that is already running blocks a second request.
        frDisarm.setOnClickListener(v -> {
            if(Util.isDeviceScreenLocked()){
                if(!progressBarDisarmAnimation.isStarted())
                    startDisarm(UserSession.getInstance().getUserCode());
            }
            else {
                UserCodeDialog dialog = new UserCodeDialog(getActivity(), text -> text != null,
                        (String userCode) -> {
                    if (!progressBarDisarmAnimation.isStarted()) {
                        startDisarm(userCode);
                    }
                    return null;
                });
                dialog.show();
            }
        });

        arrFr.add(frDisarm);


        frArm = view.findViewById(R.id.frArm);
        frArm.setOnTouchListener(this);
        arrFr.add(frArm);


        frStayArm = view.findViewById(R.id.frStayArm);
        frStayArm.setOnTouchListener(this);
        arrFr.add(frStayArm);

        frPanic = view.findViewById(R.id.frPanic);
        frPanic.setOnTouchListener(this);
        arrFr.add(frPanic);

        tvAreaState = view.findViewById(R.id.tvAreaState);
        editIb = view.findViewById(R.id.editIb);
    }

    /**
     * Null-safe. Showing sets the view visible before its show animation, and hiding runs the hide
     * animation before setting it GONE.
     */
    public void toggleAvlPbState(AVLoadingIndicatorView avlPb, boolean start) {
        if (avlPb == null) return;

        if (start) {
            avlPb.setVisibility(View.VISIBLE);
            startAnim(avlPb);
        } else {
            stopAnim(avlPb);
            avlPb.setVisibility(View.GONE);
        }
    }

    @Override
    public void startAnim(AVLoadingIndicatorView avLoadingIndicatorView) {
        if (avLoadingIndicatorView != null) {
            try {
                avLoadingIndicatorView.smoothToShow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stopAnim(AVLoadingIndicatorView avLoadingIndicatorView) {
        if (avLoadingIndicatorView != null) {
            try {
                avLoadingIndicatorView.smoothToHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the requested disarm type on the area before starting the update thread with the
     * user code. The area must not be null; startDisarm checks this before calling.
     */
    public void disarmAreaArea(
            Context context, CallToMainInterface mListener,
            String typeOfDisarm, String userCode) {

        area.setTryProcessType(typeOfDisarm);
        new UpdateAreaStateThread(area, mListener, context, userCode).executeOnThreadPool();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // A press starts the button's hold animator and consumes the event, so the matching
        // release still arrives here. A press while that animator is already running breaks out
        // and returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.performClick();
                if (v.getId() == frArm.getId() && !progressBarArmAnimation.isStarted()) {
                    progressBarArmAnimation.start();
                    return true;
                } else if (v.getId() == frDisarm.getId() && !progressBarDisarmAnimation.isStarted()) {
                    startDisarm(UserSession.getInstance().getUserCode());
                    return true;
                } else if (v.getId() == frStayArm.getId() && !progressBarStayAnimation.isStarted()) {
                    progressBarStayAnimation.start();
                    return true;
                } else if (v.getId() == frPanic.getId() && !progressBarPanicAnimation.isStarted()) {
                    progressBarPanicAnimation.start();
                    return true;
                }
                break;

            // Release falls through to cancel. Lifting the finger early stops the animator, and
            // its cancel callback resets the bar, so the action never fires.
            case MotionEvent.ACTION_UP:
                //if user takes his finger off the button before the timer is out
            case MotionEvent.ACTION_CANCEL:
                v.performClick();
                if (v.getId() == frArm.getId()) {
                    progressBarArmAnimation.cancel();
                } else if (v.getId() == frDisarm.getId()) {
                    progressBarDisarmAnimation.cancel();
                } else if (v.getId() == frStayArm.getId()) {
                    progressBarStayAnimation.cancel();
                } else if (v.getId() == frPanic.getId()) {
                    progressBarPanicAnimation.cancel();
                }
                return true;

            default:
                break;
        }

        return false;
    }

    /**
     * init the progressbars
     *
     * @param pb               progressbar view
     * @param progressBarPanic the progressbar in use
     * @return the inited progressbar
     */
    private ObjectAnimator initPbAnim(final ProgressBar pb, ObjectAnimator progressBarPanic) {
        pb.setProgress(0);   // Main Progress
        pb.setMax(100); // Maximum Progress

        progressBarPanic =
                ObjectAnimator.ofInt(pb, "progress", 1, 100);

        progressBarPanic.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                pb.setProgress(1);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The end callback may run after the fragment is detached, so it does nothing
                // without an activity.
                if (getMyActivity() == null) {
                    return;
                }

                // ObjectAnimator.cancel() calls onAnimationCancel before onAnimationEnd. A release
                // at 60 therefore resets the bar to 0 first, this check fails and nothing fires;
                // only a hold that reaches 100 passes.
                if (pb.getProgress() > 99) {

                    // Bars are matched by view id to choose the action, so each bar must keep a
                    // distinct id in the layout.
                    if (pb.getId() == pbArmTouch.getId()) {

                        startArm();

                    } else if (pb.getId() == pbDisarmTouch.getId()) {
                        startDisarm(UserSession.getInstance().getUserCode());

                    } else if (pb.getId() == pbStayTouch.getId()) {

                        startStay();

                    } else if (pb.getId() == pbPanicTouch.getId()) {
                        PanelModel panel = UserSession.getInstance().getCurrentPanel();
                        // A missing panel, or a version equal to
                        // Consts.PANEL_VERSION_CANNOT_PANIC, shows a toast instead of starting
                        // panic.
                        if(panel == null || panel.getPanelVersion().equals(Consts.PANEL_VERSION_CANNOT_PANIC)){
                            GlobalMethods.showShortTost(getMyActivity(), R.string.panic_blocked);
                        }
                        else {
                            //set the action to panic in progress
                            toggleAvlPbState(avlPbPanic, true);
                            //show state in the UI (and reset panic alarm variable)
                            callToMainAreaInterface.startPanic();
                        }
                    }
                }

                // Reset after every completed hold so that the next press starts from an empty
                // bar.
                pb.setProgress(0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                pb.setProgress(0);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        return progressBarPanic;
    }

    /**
     * Will disarm the area.
     *
     * @param userCode - user code for disarm action
     */
    private void startDisarm(String userCode) {
        if (area == null) {
            return;
        }

        toggleAvlPbState(avlPbPanic, false);
        toggleAvlPbState(avlPbDisarm, true);

        if (area.getState().equalsIgnoreCase("disarmed")) {
            disarmAreaArea(getContext(), mListener, "FORCE_DISARM", userCode);
        } else {
            disarmAreaArea(getContext(), mListener, "disarm", userCode);
        }
    }

    /**
     * Will start the arm process of the area.
     */
    private void startArm() {
        // Stay and panic are locked at once so that a second action cannot start while arm is
        // being sent.
        if (area == null || getActivity() == null) {
            return;
        }

        frStayArm.setEnabled(false);
        frPanic.setEnabled(false);

        // A ready area is sent "arm" straight away with no user code. An area that is not ready is
        // marked for a bypass check, given the "FORCE" type and handed to the activity's
        // checkBypass.
        if (area.isReady_to_arm()) {
            frDisarm.setEnabled(true);
            frDisarm.startAnimation(fadeIn);

            area.setTryProcessType("arm");
            new UpdateAreaStateThread(area, mListener, getMyActivity()).executeOnThreadPool();
        } else {
            area.setIsCheckBypassProcess(true);
            area.setTryProcessType("FORCE");
            //check bypass will arm the area if the user will not cancel
            mListener.checkBypass(area);
        }
    }

    /**
     * Will start the stay arm process for the area.
     * Also will check if there are zones that should be bypassed.
     */
    private void startStay() {
        if (getMyActivity() == null) {
            return;
        }

        // Mirrors startArm for stay: arm and panic are locked, and the area is sent "stay" when
        // ready or "forcestay" through the bypass check.
        frArm.setEnabled(false);
        frPanic.setEnabled(false);

        if (area.isReady_to_stay()) {
            frDisarm.setEnabled(true);
            frDisarm.startAnimation(fadeIn);
            area.setTryProcessType("stay");
            new UpdateAreaStateThread(area, mListener, getMyActivity()).executeOnThreadPool();
        } else {
            area.setIsCheckBypassProcess(true);
            area.setTryProcessType("forcestay");
            //check bypass will arm the area if the user will not cancel
            mListener.checkBypass(area);
        }
    }
}
