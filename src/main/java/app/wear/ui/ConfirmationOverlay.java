/*
 * Shows a full-screen view over an activity's content and removes it with a fade after a delay.
 * show inflates or reuses the view, fills in the icon chosen by type and the optional message,
 * adds the view to the activity window and calls scheduleDismiss. scheduleDismiss starts an
 * animatable icon and posts hideRunnable on the main-thread handler. When the fade-out ends, the
 * view is removed from its parent, showing is cleared and the finish listener is told. The setters
 * return this, so they can be chained before show.
 */
package app.wear.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import app.wear.R;

/**
 * Full-screen animation with icon and text.
 */
@TargetApi(VERSION_CODES.LOLLIPOP)
public class ConfirmationOverlay implements View.OnTouchListener {
    /**
     * Bound to the main looper, so hideRunnable, and with it fadeOut, run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            fadeOut();
        }
    };
    /**
     * Selects the icon in applyIcon; only 0, 1 and 2 are accepted.
     */
    public int type = 0;
    public String message;
    public Drawable icon;
    /**
     * Delay in milliseconds from scheduleDismiss until the fade-out starts; the default of 1000
     * keeps the overlay up for one second before it fades.
     */
    public int duration = 1000;
    /**
     * Makes show do nothing when called again while the overlay is up; it is cleared only when the
     * fade-out animation ends.
     */
    public boolean showing = false;
    public OnAnimationFinishedListener finishListener;
    public View view;

    public ConfirmationOverlay() {
    }

    public final void scheduleDismiss() {
        // Only an Animatable drawable is started; a static icon is shown as it is.
        if (icon instanceof Animatable) {
            ((Animatable) icon).start();
        }
        handler.postDelayed(hideRunnable, duration);
    }

    public void fadeOut() {
        final Animation fadeOut = AnimationUtils.loadAnimation(view.getContext(),
                android.R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ViewGroup) view.getParent()).removeView(view);
                showing = false;
                if (finishListener != null) {
                    finishListener.onAnimationFinished();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fadeOut);
    }

    public ConfirmationOverlay setDuration(int ms) {
        duration = ms;
        return this;
    }

    public ConfirmationOverlay setListener(
            OnAnimationFinishedListener listener) {
        finishListener = listener;
        return this;
    }

    public ConfirmationOverlay setMessage(String text) {
        message = text;
        return this;
    }

    public ConfirmationOverlay setType(int type) {
        this.type = type;
        return this;
    }

    public void show(Activity activity) {
        if (showing) {
            return;
        }
        showing = true;
        inflateView(activity);
        Window win = activity.getWindow();
        // Uses the MATCH_PARENT params set by inflateView, so the overlay covers the whole content
        // area.
        win.addContentView(view, view.getLayoutParams());
        scheduleDismiss();
    }

    public final void applyIcon(Context context, View content) {
        // Type 0 is success, 1 failure, 2 open on phone
        switch (type) {
            case 2:
                icon = androidx.core.content.ContextCompat.getDrawable(context,
                        R.drawable.open_on_phone_animation);
                break;
            case 0:
                icon = androidx.core.content.ContextCompat.getDrawable(context,
                        R.drawable.generic_confirmation_animation);
                break;
            case 1:
                icon = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_full_sad);
                break;
            default:
                // Any type outside 0 to 2 throws here, which aborts show before the view is added
                // to the window.
                throw new IllegalStateException(
                        String.format(Locale.US, "Invalid ConfirmationOverlay type [%d]", type));
        }
        ((ImageView) content
                .findViewById(R.id.wearable_support_confirmation_overlay_image))
                .setImageDrawable(icon);
    }

    public final void applyMessage(Context context, View content) {
        TextView textView = (TextView) content
                .findViewById(R.id.wearable_support_confirmation_overlay_message);
        // With a message, the side and top margins come from ScreenUtils as fractions of the
        // screen size, taken from fraction resources; with no message, the text view is collapsed.
        if (message != null) {
            int screenPx = ScreenUtils.getScreenSizePx(context);
            int sideMargins = ScreenUtils.getFractionOfScreenPx(
                    context, screenPx, R.fraction.confirmation_overlay_margin_side);
            int topMargin = ScreenUtils.getFractionOfScreenPx(
                    context, screenPx, R.fraction.confirmation_overlay_margin_above_text);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView
                    .getLayoutParams();
            layoutParams.topMargin = topMargin;
            layoutParams.leftMargin = sideMargins;
            layoutParams.rightMargin = sideMargins;
            textView.setLayoutParams(layoutParams);
            textView.setText(message);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public final void inflateView(Context context) {
        // The view is inflated only once and reused across shows, while the touch listener, layout
        // params, icon and message are applied again on every show.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.overlay_confirmation,
                    null);
        }
        // Making this object the touch listener lets onTouch consume every touch, so the views
        // beneath the overlay receive none.
        view.setOnTouchListener(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        applyIcon(context, view);
        applyMessage(context, view);
    }

    // Consumes all touches while the overlay is shown
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public interface OnAnimationFinishedListener {
        void onAnimationFinished();
    }
}
