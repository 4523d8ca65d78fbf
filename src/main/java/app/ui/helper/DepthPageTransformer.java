/*
 * Page transformer for both ViewPager and ViewPager2 that keeps the current page and the page to
 * its left fully shown and fades and shrinks the page to the right in place, giving a depth
 * effect.
 */
package app.ui.helper;

import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

public class DepthPageTransformer implements ViewPager.PageTransformer, ViewPager2.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        Log.d("DepthPageTransformer", view.getTag() + " , " + position);
        int pageWidth = view.getWidth();
        // Pages more than one page width away are made invisible.
        if (position < -1f) { // [-Infinity,-1）
            view.setAlpha(0f);
        } else if (position <= 0f) { // [-1,0]
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else if (position <= 1f) { // (0,1]
            view.setAlpha(1f - position);
            view.setTranslationX(pageWidth * -position);
            // Scale falls linearly from 1 at position 0 to 0.75 at position 1; position 0.5 gives
            // 0.875 and alpha 0.5. Translating by -position times the width cancels the pager's
            // own slide, so the page stays in place.
            float scaleFactor = 0.75f + (1f - Math.abs(position)) * 0.25f;
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            view.setAlpha(0f);
        }
    }
}
