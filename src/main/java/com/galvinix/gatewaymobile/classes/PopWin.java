/*
 * Builds a popup window from a layout resource and shows it at once, so constructing it is enough
 * to display it. One constructor wires two buttons to a CallFromPopupWin callback and places the
 * popup above an anchor view. The other centers a plain layout over an Activity's window. The two
 * text setters depend on views that only the first constructor looks up.
 */
package com.galvinix.gatewaymobile.classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.interfaces.CallFromPopupWin;

public class PopWin extends PopupWindow {
    private CallFromPopupWin callFromPopupWin;
    private TextView tvAddressLocation;

    private TextView tvConfirmLocate;
    public PopWin(Context context, CallFromPopupWin _callFromPopupWin,
                  int layoutId, final View anchor, int width, int height,
                  int x, int y) {
        callFromPopupWin=_callFromPopupWin;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must contain tvAddressLocation, btnUpdatePanel, btnEnterAddress and
        // tvConfirmLocate, or the lookups and the listener setup fail.
        View pop = inflater.inflate(layoutId, null);
        tvAddressLocation = (TextView) pop.findViewById(R.id.tvAddressLocation);
        Button btnUpdatePanel = (Button) pop.findViewById(R.id.btnUpdatePanel);
        btnUpdatePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callFromPopupWin.updatePanel();
            }
        });
        Button btnEnterAddress = (Button) pop.findViewById(R.id.btnEnterAddress);
        btnEnterAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callFromPopupWin.setPanelAddress();
            }
        });
        tvConfirmLocate = (TextView) pop.findViewById(R.id.tvConfirmLocate);
        // The selected state lets the text scroll if the layout gives it marquee ellipsizing.
        tvConfirmLocate.setSelected(true);
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
        this.setContentView(pop);
        this.setWidth(width);
        this.setHeight(height);
        this.setFocusable(true);
        this.update();


        this.setOutsideTouchable(false);
        // Focusable is set true above and false here, so the shown popup does not take focus and
        // is not dismissed by touches outside it.
        this.setFocusable(false);
        // Transparent background, color 0. For the offset below, with a popup height of 300 and an
        // anchor top at 500 on screen, y = 500 - 300 = 200.
        this.setBackgroundDrawable(new ColorDrawable(0));
        // Shown above the anchor's center
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        this.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, anchorLocation[1] - getHeight());

    }

    /**
     * The context must be an Activity because the popup is attached to its decor view; x and y
     * shift it from the screen center. It is focusable, outside-touchable and has a background, so
     * touching outside it can dismiss it.
     */
    public PopWin(Context context, int layoutId, int width, int height, int x, int y){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pop = inflater.inflate(layoutId, null);
        this.setContentView(pop);
        this.setWidth(width);
        this.setHeight(height);
        this.setFocusable(true);
        this.update();


        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, x, y);

    }

    /**
     * Only for popups built by the first constructor; the second never looks up these views.
     */
    public void setTvAddressLocation(String alocation) {
        tvAddressLocation.setText(alocation);
    }


    public void setTvTitle(String alocation) {
        tvConfirmLocate.setText(alocation);
    }
}
