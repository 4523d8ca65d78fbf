/*
 * Checks that Donate, opened with the nav extra, first asks in a dialog. Yes keeps the screen open
 * with no picture until a choice is tapped; the chosen picture then shows and a touch on
 * donate_line hides it. No on a second instance finishes it.
 */
package com.norvolix.knowledgeAll.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.norvolix.knowledgeAll.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DonateTest {
    private static Donate start() {
        // as MainActivity starts it every 40th launch
        return Robolectric.buildActivity(Donate.class, new Intent(RuntimeEnvironment.getApplication(), Donate.class)
                .putExtra("nav", true)).setup().get();
    }

    @Test
    public void asksFirstThenShowsThePictureOfTheChoiceUntilTouched() {
        Donate donate = start();
        // The question dialog shows as soon as the activity is set up.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("打赏", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(donate.isFinishing());

        ImageView picture = donate.findViewById(R.id.donate_image);
        // The picture stays hidden until a choice is made.
        assertEquals(View.GONE, picture.getVisibility());
        donate.findViewById(R.id.rb_book).performClick();
        assertEquals(View.VISIBLE, picture.getVisibility());
        // The rb_book choice shows picture_donate_3, checked through the resource the drawable was
        // made from.
        assertEquals(R.drawable.picture_donate_3, shadowOf(picture.getDrawable()).getCreatedFromResId());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough to hide the picture; no up event follows.
        donate.findViewById(R.id.donate_line).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, picture.getVisibility());

        Donate ignored = start();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Finishing is posted, so the looper must idle before isFinishing turns true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ignored.isFinishing());
    }
}
