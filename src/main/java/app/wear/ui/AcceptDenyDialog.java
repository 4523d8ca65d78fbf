/*
 * Builds a dialog from a fixed layout and looks up its title, message, icon and two image buttons
 * once in the constructor, so the setters work before the dialog is shown. setPositiveButton and
 * setNegativeButton both go through setButton, which stores the listener and then works out again
 * which buttons, spacer and panel are visible. Taps on either button go to one shared listener,
 * which calls the matching listener and then dismisses the dialog.
 */
package app.wear.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.wear.R;

/** Dialog with a title, message, icon and accept/deny image buttons. */
@Deprecated
@TargetApi(VERSION_CODES.LOLLIPOP)
public class AcceptDenyDialog extends Dialog {
    /**
     * Tells the buttons apart by identity and passes BUTTON_POSITIVE or BUTTON_NEGATIVE as the
     * which argument. It dismisses on every tap, even when the tapped button has no listener.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == positiveButton && positiveListener != null) {
                positiveListener.onClick(AcceptDenyDialog.this, BUTTON_POSITIVE);
            } else if (view == negativeButton && negativeListener != null) {
                negativeListener.onClick(AcceptDenyDialog.this, BUTTON_NEGATIVE);
            }
            dismiss();
        }
    };
    public TextView titleView;
    public TextView messageView;
    public ImageView iconView;
    public ImageButton positiveButton;
    public ImageButton negativeButton;
    public View spacer;
    public View buttonPanel;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;

    public AcceptDenyDialog(Context context) {
        this(context, 0);
    }

    /**
     * A theme id of 0 lets Dialog pick its default theme, and the one-argument constructor passes
     * 0.
     */
    public AcceptDenyDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.accept_deny_dialog);
        titleView = (TextView) findViewById(android.R.id.title);
        messageView = (TextView) findViewById(android.R.id.message);
        iconView = (ImageView) findViewById(android.R.id.icon);
        positiveButton = (ImageButton) findViewById(android.R.id.button1);
        positiveButton.setOnClickListener(clickListener);
        negativeButton = (ImageButton) findViewById(android.R.id.button2);
        negativeButton.setOnClickListener(clickListener);
        spacer = findViewById(R.id.spacer);
        buttonPanel = findViewById(R.id.buttonPanel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Move the focus
        titleView.getRootView().requestFocus();
    }

    /**
     * Any which other than BUTTON_POSITIVE or BUTTON_NEGATIVE returns before visibility is
     * touched, and a null listener hides its button. Example: with positive set and negative null,
     * positive is VISIBLE, negative is GONE, the spacer is GONE and the panel is VISIBLE.
     */
    public void setButton(int which, OnClickListener listener) {
        switch (which) {
            case BUTTON_POSITIVE:
                positiveListener = listener;
                break;
            case BUTTON_NEGATIVE:
                negativeListener = listener;
                break;
            default:
                // Unknown
                return;
        }
        // The spacer keeps its space (INVISIBLE rather than GONE) only when both buttons show, so
        // it separates two buttons and takes no room beside a single one.
        spacer.setVisibility(positiveListener != null && negativeListener != null
                ? View.INVISIBLE : View.GONE);
        positiveButton.setVisibility(positiveListener == null ? View.GONE : View.VISIBLE);
        negativeButton.setVisibility(negativeListener == null ? View.GONE : View.VISIBLE);
        buttonPanel.setVisibility(positiveListener != null || negativeListener != null
                ? View.VISIBLE : View.GONE);
    }

    public void setIcon(Drawable icon) {
        // A null icon collapses the icon view, so it leaves no gap.
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        iconView.setImageDrawable(icon);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    public void setNegativeButton(OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, listener);
    }

    public void setPositiveButton(OnClickListener listener) {
        setButton(BUTTON_POSITIVE, listener);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Unlike the message and the icon, the title view keeps whatever visibility the layout
        // gives it.
        titleView.setText(title);
    }
}
