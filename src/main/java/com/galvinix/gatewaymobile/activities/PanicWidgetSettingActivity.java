/*
 * Runs a three-step setup wizard for the panic widget: account credentials, then panel choice,
 * then click type. Each step is a WizardPanicSettingParent page held in a doubly linked chain of
 * WizardNode objects, with move pointing at the current node while the ViewFlipper shows the
 * matching view. The Ok button picks its action from stageMode, which the
 * CallToPanicSettingInterface callbacks set. Login runs on PanicStartLoginGetPanelsThread and ends
 * in onLoginComplete, onLoginFailed or an invalid-account broadcast, which is received only
 * between onStart and onStop. Every page shares one PanicWidgetProcess.
 */
package com.galvinix.gatewaymobile.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.PanicStartLoginGetPanelsThread;
import com.galvinix.gatewaymobile.classes.PanicWidgetProcess;
import com.galvinix.gatewaymobile.classes.WizardNode;
import com.galvinix.gatewaymobile.classes.WizardPanicSettingAccount;
import com.galvinix.gatewaymobile.classes.WizardPanicSettingParent;
import com.galvinix.gatewaymobile.classes.WizardPanicSettingsChooseClick;
import com.galvinix.gatewaymobile.classes.WizardPanicSettingsPanels;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToPanicSettingInterface;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.wang.avi.AVLoadingIndicatorView;

public class PanicWidgetSettingActivity extends BaseActivity implements CallToPanicSettingInterface, Observer {

    private static final String TAG = "PanicWidgetSetting";

    private ViewFlipper frPanicSettingsContainer;

    private PanicWidgetProcess panicWidgetProcess;
    private Button btnCancel;
    private Button btnOk;

    private WizardNode first;
    private WizardNode move;

    private WizardPanicSettingParent wizardPanicSettingParent;

    /**
     * 0 is the account step, 1 the panel step and 2 the click step. The Ok button reads it to
     * decide whether to log in or advance.
     */
    private int stageMode = 0;

    private AVLoadingIndicatorView aviPbPanic;

    private BroadcastReceiver receiver;
    private IntentFilter filter;

    private WizardNode tmp;

    /**
     * Blocks a second login thread while one is running. It is reset on completion, on failure, on
     * the invalid-account broadcast and in onStart.
     */
    private boolean loginRunning = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panic_widget_setting);
        createReceiver();
        this.aviPbPanic = this.findViewById(R.id.aviPbPanic);
        stopAnim();
        this.btnCancel = (Button) this.findViewById(R.id.btnCancel);
        this.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBack();
            }
        });

        this.btnOk = (Button) this.findViewById(R.id.btnOk);
        this.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only setChooseClickMode sets the Ok text to the close string, so this comparison
                // detects the last step. Clearing move makes a late onLoginComplete return early
                // instead of adding a page.
                if(btnOk.getText().toString().equals(getResources().getString(R.string.close))){
                    //Do finish...
                    move = null;
                    finish();
                    return;
                }

                if (stageMode == 0) {
                    // In stage 0 the current node holds the account page. validFieldGetInfo must
                    // pass before the thread starts, and loginRunning ignores repeated taps while
                    // the login is in progress.
                    if (!loginRunning && ((WizardPanicSettingParent) move.getValue()).validFieldGetInfo()) {
                        loginRunning = true;
                        startAnim();
                        new PanicStartLoginGetPanelsThread(PanicWidgetSettingActivity.this, panicWidgetProcess, PanicWidgetSettingActivity.this).executeOnThreadPool();
                    }
                } else if(stageMode == 1){
                    //Button next on panels...
                    gotoSelectClick();
                }
            }
        });

        this.frPanicSettingsContainer = (ViewFlipper) this.findViewById(R.id.frPanicSettingsContainer);
        // The process object must exist before initWizard runs, because the first page is built
        // with it.
        panicWidgetProcess = new PanicWidgetProcess();
        initWizard();
    }

    private void createReceiver(){
        filter = new IntentFilter();
        // The action is prefixed with the running package name, and onReceive compares against the
        // same string.
        filter.addAction(GatewayMobile.currentPackage + ".invalid.user.account");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(GatewayMobile.currentPackage + ".invalid.user.account")) {
                    httpRequestAccountInvalid();
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        stopAnim();
        loginRunning = false;
        // Registered on every onStart and unregistered in onStop, so broadcasts are handled only
        // while the activity is visible.
        GlobalMethods.registerAppReceiver(this, receiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (receiver != null) {
            // Ready Unregister the BroadcastReceiver
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "error unregisterReceiver:" + e.getMessage());
            }
        }
    }

    void startAnim() {
        aviPbPanic.smoothToShow();
    }

    void stopAnim() {
        aviPbPanic.smoothToHide();
    }

    public void gotoBack() {

        // On the first page there is no back link, so Cancel closes the activity. Otherwise move
        // follows the back link, and the earlier page resets its button mode through setMode.
        if (move.hasBack()) {
            this.move = move.getBack();
            ((WizardPanicSettingParent) move.getValue()).setMode();
            frPanicSettingsContainer.setInAnimation(inFromLeftAnimation());
            frPanicSettingsContainer.setOutAnimation(outToRightAnimation());
            frPanicSettingsContainer.showPrevious();
            // With children [account, panels] and panels showing, showPrevious makes index 0
            // current, so index 1 is removed. A later forward step then adds a fresh page instead
            // of reusing the old view.
            frPanicSettingsContainer.removeViewAt(frPanicSettingsContainer.indexOfChild(frPanicSettingsContainer.getCurrentView()) + 1);
        } else {
            move = null;
            finish();
        }

    }

    @Override
    public void setAccountMode() {
        this.stageMode = 0;
        btnCancel.setText(getResources().getString(R.string.cancel));
        btnOk.setText(getResources().getString(R.string.next));
    }

    @Override
    public void setPanelsMode() {
        this.stageMode = 1;
        btnCancel.setText(getResources().getString(R.string.back));
        btnOk.setText(getResources().getString(R.string.next));
    }

    @Override
    public void setChooseClickMode(){
        this.stageMode = 2;
        btnCancel.setText(getResources().getString(R.string.back));
        btnOk.setText(getResources().getString(R.string.close));
    }

    public void initWizard() {
        this.btnCancel.setVisibility(View.VISIBLE);
        this.btnOk.setVisibility(View.VISIBLE);

        // Clearing the flipper leaves the account view as its only child, at index 0.
        this.frPanicSettingsContainer.removeAllViews();

        this.wizardPanicSettingParent = new WizardPanicSettingAccount(this, this, R.layout.wizard_panic_setting_account, frPanicSettingsContainer, panicWidgetProcess);
        this.first = new WizardNode(wizardPanicSettingParent);
        this.move = first;
        ((WizardPanicSettingParent) move.getValue()).addLayoutView();
        move.setNext(null);
    }

    void httpRequestAccountInvalid() {
        stopAnim();
        loginRunning = false;
        // The broadcast can arrive after the user has moved on. Only the account page shows the
        // invalid-account state, so other pages ignore it.
        if (move.getValue() instanceof WizardPanicSettingAccount) {
            ((WizardPanicSettingAccount) move.getValue()).toggleInvalidAccount(0);
        }
    }

    @Override
    public void onLoginComplete() {
        stopAnim();
        loginRunning = false;
        // move is null once the activity has been closed through Ok or Cancel, so a login that
        // finishes afterwards adds no page.
        if (move == null) {
            return;
        }
        gotoPanels();
    }

    private void gotoPanels(){
        this.wizardPanicSettingParent = new WizardPanicSettingsPanels(this, this, R.layout.wizard_panic_setting_panels, frPanicSettingsContainer, panicWidgetProcess);
        setUpItem();
    }

    private void gotoSelectClick(){
        this.wizardPanicSettingParent = new WizardPanicSettingsChooseClick(this, this, R.layout.wizard_panic_choose_click, frPanicSettingsContainer, panicWidgetProcess);
        setUpItem();
    }

    /**
     * Links a new node after move and advances to it. Any next link left behind by gotoBack is
     * overwritten here. addLayoutView must add the page view to the flipper before showNext can
     * reveal it.
     */
    private void setUpItem() {
        tmp = new WizardNode(wizardPanicSettingParent);
        move.setNext(tmp);
        tmp.setBack(move);
        this.move = move.getNext();
        ((WizardPanicSettingParent) move.getValue()).addLayoutView();

        frPanicSettingsContainer.setInAnimation(inFromRightAnimation());
        frPanicSettingsContainer.setOutAnimation(outToLeftAnimation());
        frPanicSettingsContainer.showNext();
    }

    @Override
    public void onLoginFailed() {
        stopAnim();
        loginRunning = false;
        GlobalMethods.showShortTost(PanicWidgetSettingActivity.this, R.string.action_error);
    }

    /**
     * Slides the incoming view from one parent width to the right into place over 100 ms. Forward
     * steps pair it with outToLeftAnimation, and gotoBack uses the mirrored pair.
     */
    private Animation inFromRightAnimation() {

        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromRight.setDuration(100);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;

    }

    private Animation outToLeftAnimation() {
        Animation outToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outToLeft.setDuration(100);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;

    }

    private Animation inFromLeftAnimation() {

        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromLeft.setDuration(100);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;

    }

    /**
     * Moves the outgoing view one parent width to the right over 100 ms, for the backward step in
     * gotoBack.
     */
    private Animation outToRightAnimation() {
        Animation outToRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outToRight.setDuration(100);
        outToRight.setInterpolator(new AccelerateInterpolator());
        return outToRight;

    }
}
