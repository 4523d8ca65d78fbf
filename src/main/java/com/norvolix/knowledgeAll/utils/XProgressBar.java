/*
 * Draws a circular progress ring with an optional percentage label in its centre, sized from the
 * measure specs. onMeasure must run before onDraw, because it fills in the centre, radius, arc
 * bounds and, once, the text size that drawing reads. The colour and progress setters redraw only
 * when the value changes. onDraw turns progress and max into a sweep angle and paints the label
 * and then the arc, restyling one shared Paint for each.
 */
package com.norvolix.knowledgeAll.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norvolix.knowledgeAll.MyApp;

public class XProgressBar extends View {
    public int borderOutWidth;
    public boolean clean;
    public int max;
    public int progress;
    public int progressColor;
    public int radius;
    public RectF arcBounds;
    public int smallCircleColor;
    public int textSize;

    public Paint paint;
    public Point center;
    public Rect textBounds;
    public int textColor;

    public XProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.max = 100;
        this.borderOutWidth = 15;
        smallCircleColor  = MyApp.mutedColor;
        this.progressColor = MyApp.vibrantColor;
        this.textColor =  Color.WHITE;
        clean = false;
        textBounds = new Rect();
        initialize();
    }

    /**
     * Returns the default unless the parent fixes the size exactly, and even then never less than
     * the default: EXACTLY 200 with default 80 gives 200, EXACTLY 50 gives 80, and AT_MOST or
     * UNSPECIFIED give 80.
     */
    public static int getDefaultSize(int defaultValue, int measureSpec) {
        int result = defaultValue;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = Math.max(defaultValue, specSize);
        }
        return result;
    }

    public final void initialize() {
        this.center = new Point();
        this.arcBounds = new RectF();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth((float) this.borderOutWidth);
    }

    public int getBorderOutWidth() {
        return this.borderOutWidth;
    }

    /**
     * Integer sweep angle, truncated: progress 25 of max 100 gives 90 degrees, and 1 of 3 gives
     * 120. A max of zero makes the division throw ArithmeticException.
     */
    public int getDegrees() {
        return (this.progress * 360) / this.max;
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

    public void setClean(boolean clean) {
        this.clean = clean;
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

    public void setBorderOutWidth(int borderOutWidth) {
        this.borderOutWidth = borderOutWidth;
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Values above max are ignored, so raising the limit with setMax must come before setting a
     * larger progress.
     */
    public void setProgress(int progress) {
        if (this.progress != progress && progress <= this.max) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setSuccess(int success) {}

    @Override
    public void onDraw(Canvas canvas) {
        // With clean set the label is skipped and only the arc is drawn.
        if (!this.clean) {
            // Percentage text in the centre
            String text = this.progress + "%";
            this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.paint.getTextBounds(text, 0, text.length(), this.textBounds);
            this.paint.setColor(this.textColor);
            this.paint.setTextSize(this.textSize >> 1);
            this.paint.setStrokeWidth(3.0f);
            canvas.drawText(text, (float) (this.center.x - this.textBounds.centerX()), (float) (this.center.y - this.textBounds.centerY()), this.paint);
        }
        // Style, width and colour are set again here because the label branch changed all three on
        // the shared paint.
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth((float) this.borderOutWidth);
        this.paint.setColor(this.progressColor);
        int degrees = getDegrees();
        // Starts at -90 degrees, the top of the oval, and sweeps clockwise by the progress angle.
        canvas.drawArc(this.arcBounds, -90.0f, (float) degrees, false, this.paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(80, widthMeasureSpec);
        int height = getDefaultSize(80, heightMeasureSpec);
        this.center.set(width / 2, height / 2);
        // The radius is half the shorter side: a 200 by 160 view gives centre (100, 80) and radius
        // 80.
        this.radius = width > height ? this.center.y : this.center.x;
        // Insets the oval by half the stroke so the ring stays inside the view. With border 15 the
        // inset is 7, which gives bounds (27, 7, 173, 153) in the 200 by 160 case.
        this.arcBounds.set((float) ((this.center.x - this.radius) + (this.borderOutWidth >> 1)), (float) ((this.center.y - this.radius) + (this.borderOutWidth >> 1)), (float) ((this.center.x + this.radius) - (this.borderOutWidth >> 1)), (float) ((this.center.y + this.radius) - (this.borderOutWidth >> 1)));
        // Only a measure pass that finds textSize at 0 derives it, as radius minus border minus 3
        // (80 - 15 - 3 = 62), and the paint uses half of that, 31.
        if (this.textSize == 0) {
            this.textSize = (this.radius - this.borderOutWidth) - 3;
            this.paint.setTextSize(this.textSize >> 1);
        }
        setMeasuredDimension(width, height);
    }
}
