/*
 * Animates a HoloCircularProgressBar's progress from a start value to a stored counter over a set
 * duration, through one shared instance. startAnimate stores start, counter, duration and context,
 * then the private animate builds an ObjectAnimator on the bar's "progress" property, attaches
 * listeners and starts it. stopAnimate cancels and drops the animator and sets mAnimationHasEnded,
 * which the end listener from startAnimate reads and resets. Pausing the animator sends a panel
 * wifi error broadcast. The instance is built on the first getInstance call, and later calls
 * return it unchanged.
 */
package com.galvinix.gatewaymobile.classes;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Button;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.fragments.FragmentWifiConfigPanel;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToWifiConfig;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;

public class CustomProgressBar {
    /**
     * The progress value every run ends at; animate reads it as the animator's end value.
     */
    private float counter;
    private Button mZero;
    private Button mOne;
    private Button mColorSwitchButton;
    private HoloCircularProgressBar mHoloCircularProgressBar;
    private Switch mAutoAnimateSwitch;
    private int progresscolor;
    private ObjectAnimator mProgressBarAnimator;
    /**
     * Run length in milliseconds, stored by startAnimate and reused by the public animate.
     */
    private int duration;
    private int bgColor;
    private float progress;
    private float start;
    private Context context;
    /**
     * Set by stopAnimate and cleared again in the end callback attached by startAnimate.
     */
    private boolean mAnimationHasEnded = false;
    private static CustomProgressBar ourInstance;
    /**
     * Non-null only when the instance was built through the fragment overload with a fragment that
     * implements CallToWifiConfig.
     */
    private CallToWifiConfig callToWifiConfig = null;

    private CustomProgressBar() {

    }

    private CustomProgressBar(Fragment fragment) {
        if (fragment instanceof CallToWifiConfig) {
            this.callToWifiConfig = ((CallToWifiConfig) fragment);
        }
    }

    /**
     * The context argument is not used; if the other overload created the instance first, that
     * instance is returned.
     */
    public static CustomProgressBar getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new CustomProgressBar();
        }
        return ourInstance;
    }

    /**
     * The fragment takes effect only when this call creates the instance; if one already exists,
     * it is returned as it is.
     */
    public static CustomProgressBar getInstance(FragmentActivity fragmentActivity, FragmentWifiConfigPanel fragmentWifiConfigPanel) {
        if (ourInstance == null) {
            ourInstance = new CustomProgressBar(fragmentWifiConfigPanel);
        }
        return ourInstance;
    }

    /**
     * Nulling the static makes the next getInstance call build a fresh instance.
     */
    private void clear() {
        ourInstance = null;
    }

    /**
     * Reuses the start and duration from the last startAnimate; before any startAnimate both are
     * zero.
     */
    public void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener) {
        animate(progressBar, listener, this.start, this.duration);
    }

    public void stopAnimate() {
        Log.d("testAnimatePb", "stopAnimate1");
        // The flag is set before cancelling so the end callback, which fires after a cancel, sees
        // that the stop was requested.
        this.mAnimationHasEnded = true;
        if (mProgressBarAnimator != null) {
            this.mProgressBarAnimator.cancel();
            // Nulling the field lets the update listener's null check skip further work once a
            // stop has been requested.
            this.mProgressBarAnimator = null;
        }
    }

    /**
     * The values must be stored before animate runs, because animate reads this.counter as its end
     * value.
     */
    public void startAnimate(final HoloCircularProgressBar holoCircularProgressBarMain, float start, float counter, int duration, Context context) {
        this.context = context;
        this.start = start;
        this.counter = counter;
        this.duration = duration;
        animate(holoCircularProgressBarMain, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
                Log.d("testAnimatePb", "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                Log.d("testAnimatePb", "onAnimationEnd");
                // Both branches only log; the else branch resets the flag so the next run starts
                // with it cleared.
                if (!mAnimationHasEnded) {

                    Log.d("testAnimatePb", "onAnimationEnd1");
                } else {

                    Log.d("testAnimatePb", "onAnimationEnd2");
                    mAnimationHasEnded = false;
                }
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
                Log.d("testAnimatePb", "onAnimationCancel");
                animator.end();
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
                Log.d("testAnimatePb", "onAnimationRepeat");
            }
        });

    }

    /**
     * The progress parameter is the start value, and the end value comes from this.counter; for
     * example, start 0.2 with counter 1.0 over 9000 ms.
     */
    private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener, final float progress, final int duration) {
        mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress, this.counter);
        long d = duration;
        try {
            // setDuration rejects a negative value; the exception is caught, so the run still
            // starts with the animator's previous duration.
            mProgressBarAnimator.setDuration(d);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        mProgressBarAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                Log.d("testAnimatePb", "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                Log.d("testAnimatePb", "onAnimationRepeat progress:" + progress);
                // The run finishes at counter; this pins the bar there.
                progressBar.setProgress(counter);
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                Log.d("testAnimatePb", "onAnimationCancel:" + progress);

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
                Log.d("testAnimatePb", "onAnimationRepeat");
            }
        });

        if (listener != null) {
            mProgressBarAnimator.addListener(listener);
        }
        mProgressBarAnimator.addPauseListener(new Animator.AnimatorPauseListener() {
            @Override
            public void onAnimationPause(Animator animation) {
                GlobalMethods.getIntInPreference("apWifiStage", -1);
                // Any pause of this animator is reported app-wide as a panel wifi connect error,
                // with the action name prefixed by the current package.
                GatewayMobile.getInstance().sendBroadcast(new Intent(GatewayMobile.currentPackage + ".connect.panel.wifi.error"));
            }

            @Override
            public void onAnimationResume(Animator animation) {
                Log.d("testAnimatePb", "resume");
            }
        });

        // Near the end of the run (last ninth of the duration), delay the next start
        mProgressBarAnimator.addUpdateListener(animation -> {
            // The field can already be null after stopAnimate while an update is still being
            // delivered.
            if (mProgressBarAnimator != null) {
                // With a duration of 9000, duration / 9 is 1000, so once play time passes 8000 ms
                // the start delay is set to 4000 ms. Integer division makes the window 0 for
                // durations under 9.
                if (duration - mProgressBarAnimator.getCurrentPlayTime() < (duration / 9)) {
                    mProgressBarAnimator.setStartDelay(4000);
                }
            }
        });

        // Copies each animated value onto the bar as the run proceeds.
        mProgressBarAnimator.addUpdateListener(animation -> progressBar.setProgress((Float) animation.getAnimatedValue()));
        // The marker sits at the start value, showing where this run began.
        progressBar.setMarkerProgress(progress);

        mProgressBarAnimator.start();
    }

    protected void switchColor(int bgColor, int fgColor) {
        mHoloCircularProgressBar.setProgressColor(fgColor);
        mHoloCircularProgressBar.setProgressBackgroundColor(bgColor);
    }
}
