/*
 * Draws a circular progress ring as a stroked arc that starts at the top and sweeps clockwise by
 * progress out of max. onMeasure sets the center, radius and arc bounds, and onDraw only strokes
 * that arc, so measuring must happen before drawing. The progress and color setters call
 * invalidate only when the value changes. The max and border setters store the value without a
 * redraw.
 */
package com.norvolix.install.wearableshell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class XProgressBar extends View {
    public int smallCircleColor = 0xFF00A2E8;
    public Point center;
    public int progressColor = 0xFF22B14C;
    public int textColor = 0xFFFFFFFF;
    public int max = 100;
    public int progress;
    public int borderOutWidth = 5;
    public int radius;
    public RectF rect;
    public Paint paint;
    public int textSize;

    public XProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public static int getDefaultSize(int size, int measureSpec) {
        // The spec size counts only in MeasureSpec.EXACTLY mode and only when
        // it exceeds the default. AT_MOST and UNSPECIFIED always give the default.
        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY) {
            int specSize = MeasureSpec.getSize(measureSpec);
            if (specSize > size) {
                size = specSize;
            }
        }
        return size;
    }

    public final void init() {
        this.center = new Point();
        this.rect = new RectF();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth((float) this.borderOutWidth);
    }

    public int getBorderOutWidth() {
        return this.borderOutWidth;
    }

    public int getDegrees() {
        // Multiplying before dividing keeps precision in integer math: progress 37 of 100 gives
        // 360*37/100 = 133 degrees.
        return 360 * this.progress / this.max;
    }

    public int getMax() {
        return this.max;
    }

    public int getProgress() {
        return this.progress;
    }

    public int getProgressColor() {
        return this.progressColor;
    }

    public int getSmallCircleColor() {
        return this.smallCircleColor;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void onDraw(Canvas canvas) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(this.progressColor);
        // A start of -90 puts the arc at twelve o'clock, and useCenter false draws an open ring
        // rather than a wedge.
        canvas.drawArc(this.rect, -90.0f, (float) getDegrees(), false, this.paint);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(80, widthMeasureSpec);
        int height = getDefaultSize(80, heightMeasureSpec);
        this.center.set(width / 2, height / 2);
        // The radius is half the smaller side, so a 120x80 view gives center (60,40) and radius
        // 40.
        this.radius = width > height ? this.center.y : this.center.x;
        // Each edge is inset by half the stroke width so the stroke stays inside the view. With
        // radius 40 and border 5, 5>>1 is 2, so the 120x80 case spans 22..98 across and 2..78
        // down.
        this.rect.set((float) ((this.center.x - this.radius) + (this.borderOutWidth >> 1)), (float) ((this.center.y - this.radius) + (this.borderOutWidth >> 1)), (float) ((this.center.x + this.radius) - (this.borderOutWidth >> 1)), (float) ((this.center.y + this.radius) - (this.borderOutWidth >> 1)));
        // Text size is derived only on the first measure, so later size changes keep it. For
        // radius 40 and border 5 it is 32, and the paint gets 16.
        if (this.textSize == 0) {
            this.textSize = (this.radius - this.borderOutWidth) - 3;
            this.paint.setTextSize((float) (this.textSize >> 1));
        }
        setMeasuredDimension(width, height);
    }

    public void setBorderOutWidth(int borderOutWidth) {
        this.borderOutWidth = borderOutWidth;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        // A value above max, or one equal to the current progress, is ignored and causes no
        // redraw.
        if (this.progress != progress && progress <= this.max) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setProgressColor(int color) {
        if (this.progressColor != color) {
            this.progressColor = color;
            invalidate();
        }
    }

    public void setSmallCircleColor(int color) {
        if (this.smallCircleColor != color) {
            this.smallCircleColor = color;
            invalidate();
        }
    }

    public void setTextColor(int color) {
        if (this.textColor != color) {
            this.textColor = color;
            invalidate();
        }
    }
}
