/*
 * A RelativeLayout that lets a RoundedMaskDrawer act on the canvas around its normal drawing.
 * After every layout, onLayout hands the current size to the helper. draw calls the helper before
 * the children are painted and restores the canvas afterwards.
 */
package com.norvolix.knowledgeAll.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.ui.helper.RoundedMaskDrawer;

public class RoundRelativeLayout extends RelativeLayout {

    public RoundedMaskDrawer roundHelper;

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (roundHelper == null) {
            roundHelper = new RoundedMaskDrawer(this, getContext());
        }
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        if (roundHelper == null) {
            roundHelper = new RoundedMaskDrawer(this, getContext());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The helper runs first so its canvas changes cover everything super.draw paints, and
        // restore pops the canvas state afterwards.
        roundHelper.draw(canvas);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = getWidth();
        int h = getHeight();
        roundHelper.setSize(w, h);
    }

}
