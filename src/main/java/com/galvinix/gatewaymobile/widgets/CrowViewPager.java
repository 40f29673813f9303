package com.galvinix.gatewaymobile.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The areas pager of the main screen, named by its layout.
 */
public class CrowViewPager extends ViewPager {

    public CrowViewPager(Context context) {
        super(context);
    }

    public CrowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
