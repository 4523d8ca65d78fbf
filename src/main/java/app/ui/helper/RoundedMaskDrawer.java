/*
 * Draws a white rounded rectangle into a saved layer and then opens a second layer painted with
 * SRC_IN. Whatever the caller draws next is clipped to the rounded shape when the layers are
 * restored. bounds starts empty, so setSize must get the view's size before draw, and the caller
 * must restore both saved layers after drawing its content.
 */
package app.ui.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

/**
 * 辅助类，绘制圆角遮罩。
 */
public class RoundedMaskDrawer {

    public final Paint xferPaint;

    public final Paint maskPaint;

    public final RectF bounds = new RectF();

    /**
     * Corner radius in pixels, used for both the x and the y radius.
     */
    public float radius = 10;

    public RoundedMaskDrawer(View view, Context context) {
        xferPaint = new Paint();
        maskPaint = new Paint();
        initPaints();
    }

    public void setSize(int width, int height) {
        bounds.set(0, 0, width, height);
    }

    public void draw(Canvas canvas) {
        canvas.saveLayer(bounds, maskPaint);
        canvas.drawRoundRect(bounds, radius, radius, maskPaint);
        canvas.saveLayer(bounds, xferPaint);
    }

    public final void initPaints() {
        xferPaint.setAntiAlias(true);
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.WHITE);
    }
}
