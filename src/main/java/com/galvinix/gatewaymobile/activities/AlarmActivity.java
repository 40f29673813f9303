/*
 * Shows a full-screen alarm popup over the lock screen with a four-frame flashing image, a
 * scrolling message and an alarm sound. onCreate may start a short-lived siren service, and
 * onStart starts the frame loop, prepares a looping local player and registers a stop-siren
 * receiver. Once prepared, the sound plays for up to 5 seconds before the popup closes itself. The
 * close, OK, go-to-app buttons and the broadcast all stop the sound and finish the activity. The
 * disableSiren preference suppresses both sound paths.
 */
package com.galvinix.gatewaymobile.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.services.QuickSirenService;

import java.io.IOException;

public class AlarmActivity extends Activity implements MediaPlayer.OnPreparedListener {

    private CheckBox cbMute;
    private ImageView ivShowImage;
    protected android.os.Handler mHandler;
    private BroadcastReceiver receiver;

    private Runnable timerInterval;
	private int idx = 0;
    private int[] arrFrames = {R.drawable.popup_alarm1, R.drawable.popup_alarm2, R.drawable.popup_alarm3, R.drawable.popup_alarm4};
    private String message = "";

    private MediaPlayer mediaPlayer = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A null saved state is replaced with an empty Bundle before the superclass sees it.
        super.onCreate(savedInstanceState == null ? new Bundle() : savedInstanceState);
        setContentView(R.layout.activity_alarm);

        GlobalMethods.adjustFontScale(this, getResources().getConfiguration());
        // API levels above 26 use the activity methods; older ones set window flags, which also
        // add fullscreen and keep-screen-on.
        if (Build.VERSION.SDK_INT > 26) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }
        else getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        message = getIntent().getStringExtra("message");

        initialize();
        initFrameTimer();

        if(!GlobalMethods.getBooleanInPreference(this, "disableSiren", false))
            startSirenAsync();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    private void initialize() {

		ivShowImage = findViewById(R.id.ivShowImage);

        // Each exit path stops the sound before finishing, so the player is released even without
        // lifecycle callbacks.
        findViewById(R.id.ibClosePopup).setOnClickListener(view -> {
            stopSiren();
            stopPopupAlarm();
        });

        findViewById(R.id.btnOk).setOnClickListener(view -> {
            stopSiren();
            stopPopupAlarm();
        });

        findViewById(R.id.btnGoToApp).setOnClickListener(view -> {

            stopSiren();
            stopPopupAlarm();

            //start app
            Intent intent = new Intent(this, MainActivity.class);
            // SINGLE_TOP reuses MainActivity if it is already on top instead of stacking a new
            // copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });


        TextView tvAlarmMsg = findViewById(R.id.tvAlarmMsg);
        // Selected state lets a marquee-ellipsized TextView scroll its text.
        tvAlarmMsg.setSelected(true);
        tvAlarmMsg.setText(message);

        cbMute = findViewById(R.id.cbMute);
        // Muting is one-way: the box is disabled after stopping the sound, so it cannot be
        // unchecked.
        cbMute.setOnCheckedChangeListener((button, z) -> {
            if (z) {
                stopSiren();
                cbMute.setEnabled(false);
            }
        });
        cbMute.setChecked(false);
    }

    private void initAndStartSound() {
        AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // No sound plays in silent or vibrate mode.
        if(mAudioManager!=null && mAudioManager.getRingerMode()!= AudioManager.RINGER_MODE_NORMAL) return;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        if(mAudioManager!=null) mediaPlayer.setVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_RING), mAudioManager.getStreamVolume(AudioManager.STREAM_RING));
        Uri uri = Uri.parse("android.resource://" + GatewayMobile.currentPackage + "/2131820548");
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnPreparedListener(this);

        // If the data source fails, the player is released and cleared, so the prepare call and
        // later stops are skipped.
        try {
            mediaPlayer.setDataSource(this, uri);
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(mediaPlayer != null)
            mediaPlayer.prepareAsync(); // sync may hang the UI

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        startSiren();
    }

    /**
     * Starting also schedules an auto-close 5000 ms later; the isPlaying check keeps a second
     * prepare from scheduling another one.
     */
    private void startSiren() {
        if(mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                stopSiren();
                stopPopupAlarm();
            }, 5000);
        }
    }

    /**
     * Skipped when a local player already exists; on API 26 and above the service must be started
     * as a foreground service. It is stopped after 3000 ms whatever happens.
     */
    private void startSirenAsync() {
        if(mediaPlayer != null) return;
        Intent intent = new Intent(this, QuickSirenService.class);
        if (Build.VERSION.SDK_INT >= 26) startForegroundService(intent);
        else startService(intent);
        new Handler(Looper.getMainLooper()).postDelayed(() -> stopService(intent), 3000);
    }

    public void stopSiren() {
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first frame change comes after 100 ms.
        startRepeatingTask(100);
        if(!GlobalMethods.getBooleanInPreference(this, "disableSiren", false))
            initAndStartSound();
        // A new receiver is registered on every start and unregistered in onStop, so the two calls
        // stay paired.
        createReceiver();
    }

    private void createReceiver() {
        IntentFilter filter    = new IntentFilter();
        filter.addAction(GatewayMobile.currentPackage + ".stop.siren");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction() != null && intent.getAction().equals(GatewayMobile.currentPackage + ".stop.siren")) {
                    stopSiren();
                    stopPopupAlarm();
                }
            }
        };
        GlobalMethods.registerAppReceiver(this, receiver, filter);

    }

    @Override
    protected void onPause() {
        stopRepeatingTask();
        stopSiren();
        super.onPause();
    }

    @Override
    protected void onStop() {
        stopRepeatingTask();
        stopSiren();

        // Unregistering here assumes onStart ran and registered this receiver.
        unregisterReceiver(receiver);
        super.onStop();
    }

    public void stopPopupAlarm() {
        stopRepeatingTask();
        finish();
    }

    @Override
    protected void onDestroy() {
        stopRepeatingTask();
        stopSiren();
        super.onDestroy();
    }



    private void initFrameTimer() {
        timerInterval = new Runnable() {
            @Override
            public void run() {
                // idx cycles 1, 2, 3, 0, so the first frame shown is popup_alarm2, and a full
                // cycle takes 400 ms.
                if(idx < 3) idx++;
                else idx = 0;
                ivShowImage.setImageResource(arrFrames[idx]);
                // Re-posts itself on mHandler, so the loop lasts until stopRepeatingTask removes
                // the callback.
                mHandler.postDelayed(timerInterval, 100);
            }
        };
    }

    protected void startRepeatingTask(int interval) {
        // Stopping first keeps only one frame loop running when the task is restarted.
        stopRepeatingTask();
        // This Handler binds to the calling thread's looper, which is the main thread from
        // onStart.
        mHandler = new Handler();
        mHandler.postDelayed(timerInterval, interval);
    }

    protected void stopRepeatingTask() {
        if(mHandler != null){
            mHandler.removeMessages(0);
            mHandler.removeCallbacks(timerInterval);
            // Clearing the handler makes repeated stop calls from onPause, onStop, onDestroy and
            // the buttons harmless.
            mHandler = null;
        }

    }


}
