// Stand-in for aakira ExpandableLayout (com.github.aakira.expandablelayout), which no registry
// here serves: only what this project calls, written from its callers. A plain LinearLayout
// (vertical unless the layout sets android:orientation) that is shown (expanded) or GONE
// (collapsed) at once, without animation. Expanded inside a LinearLayout it takes the expand
// weight as its layout weight (by default the android:layout_weight it was given).
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ExpandableWeightLayout extends LinearLayout implements ExpandableLayout {
    private Float expandWeight;

    public ExpandableWeightLayout(Context context) {
        this(context, null);
    }

    public ExpandableWeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    public void setExpandWeight(float weight) {
        expandWeight = weight;
        if (isExpanded()) {
            applyWeight();
        }
    }

    public boolean isExpanded() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void toggle() {
        if (isExpanded()) {
            collapse();
        } else {
            applyWeight();
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void collapse() {
        setVisibility(GONE);
    }

    /** This stand-in collapses at once, whatever the duration and interpolator. */
    public void collapse(long duration, TimeInterpolator interpolator) {
        collapse();
    }

    private void applyWeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (expandWeight != null && params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).weight = expandWeight;
            setLayoutParams(params);
        }
    }
}
