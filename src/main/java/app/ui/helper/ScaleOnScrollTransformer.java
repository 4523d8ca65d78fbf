package app.ui.helper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableLinearLayoutManager;

public class ScaleOnScrollTransformer extends WearableLinearLayoutManager.LayoutCallback {
    /**
     * Apply a scale from 0.35 (when the view is at far top or bottom) to  1.0
     * (when the view is at center).
     *
     * @param child  The view that is being positioned.
     * @param parent The parent RecyclerView.
     */
    @Override
    public void onLayoutFinished(View child, RecyclerView parent) {
        // Scale falls off with distance from the parent's vertical center, capped at 0.65, so the
        // scale never drops below 0.35.
        float childHalf = child.getHeight() / 2f;
        float offset = childHalf / parent.getHeight();

        // The child's center as a fraction of parent height. A center at 0.3 gives a scale of 0.8.
        float childMid = child.getY() / parent.getHeight() + offset;
        float childMidVertical = Math.abs(0.5f - childMid);
        float scale = 1.0f - Math.min(childMidVertical, 0.65f);

        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
