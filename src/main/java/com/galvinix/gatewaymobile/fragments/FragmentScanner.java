/*
 * Hosts a ZXing camera scanner view and passes each decoded text to the host activity, which opens
 * the add-device wizard. The camera runs from onResume to onPause. After each result the preview
 * is resumed two seconds later, so scanning continues. onAttach casts the activity to
 * CallToMainInterface, and onStart and handleResult call mListener without a null check, so the
 * host has to implement that interface.
 */
package com.galvinix.gatewaymobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class FragmentScanner extends Fragment implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    protected CallToMainInterface mListener;
    private FragmentActivity myActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScannerView = new ZXingScannerView(getActivity());
        return mScannerView;
    }

    /**
     * Caches the activity on first use. If none is available, it asks the listener to pop the back
     * stack and still returns null.
     */
    public FragmentActivity getMyActivity() {
        if (myActivity == null) {
            myActivity = getActivity();
        }
        if (myActivity == null) {
            removeFragment(this);
        }
        return myActivity;
    }

    protected void removeFragment(Fragment fragment) {
        if (mListener != null) {
            mListener.popBackStack();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            myActivity = (FragmentActivity) context;
        }
        try {
            // When the context is not a FragmentActivity, myActivity stays null; the cast of null
            // succeeds and leaves mListener null.
            mListener = (CallToMainInterface) myActivity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        mListener.setQRScannerMode();
    }


    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(FragmentScanner.this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void handleResult(Result result) {
        mListener.openAddDeviceWizard(result.getText());

        // The Handler is bound to the looper of the thread delivering the result. After 2000 ms
        // the same fragment is registered again for the next scan.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(FragmentScanner.this);
            }
        }, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }
}
