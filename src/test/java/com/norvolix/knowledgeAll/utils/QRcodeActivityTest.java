/*
 * Opens QRcodeActivity with a URL extra and checks that its window is at full brightness. The
 * shown bitmap is read back through ZXing to prove it encodes that URL. The test then follows the
 * chain of started activities by hand: a PostponeActivity offer that starts OpenOnPhone once its
 * countdown has run, and OpenOnPhone, which sends a browsable VIEW intent for the URL through
 * RemoteIntent, shows a toast and finishes. Each started intent is taken from the QR activity's
 * shadow and launched explicitly, because Robolectric records starts but does not perform them.
 */
package com.norvolix.knowledgeAll.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.android.wearable.intent.RemoteIntent;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.norvolix.knowledgeAll.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QRcodeActivityTest {
    @Test
    public void showsTheUrlsQrCodeBrightThenOpensTheUrlOnThePhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "https://w.portal.example/news?id=42";
        // as BrowserDetails' QR button starts it
        QRcodeActivity qr = Robolectric.buildActivity(QRcodeActivity.class,
                new Intent(app, QRcodeActivity.class).putExtra("url", url)).setup().get();
        // 1f is the window's maximum brightness; a delta of 0 demands exactly that value.
        assertEquals(1f, qr.getWindow().getAttributes().screenBrightness, 0f);
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrimage)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // Copies the ImageView's actual bitmap as ARGB ints, row by row, so the decode checks what
        // is displayed rather than any intermediate data.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // RGBLuminanceSource turns the pixels into luminance and HybridBinarizer turns that into
        // black and white, which MultiFormatReader decodes back to text.
        BinaryBitmap picture = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals(url, new MultiFormatReader().decode(picture).getText());

        // the offer's countdown runs out: the url goes to OpenOnPhone, which hands it to the phone
        Intent offer = shadowOf(qr).getNextStartedActivity();
        // The offer's prompt travels in extra "x".
        assertEquals("在手机上打开？", offer.getStringExtra("x"));
        Robolectric.buildActivity(PostponeActivity.class, offer).setup();
        // Moves the looper clock on six seconds, past the countdown, running the delayed callbacks
        // that were due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The OpenOnPhone start is recorded on the QR activity.
        Intent open = shadowOf(qr).getNextStartedActivity();
        assertEquals(OpenOnPhone.class.getName(), open.getComponent().getClassName());
        OpenOnPhone phone = Robolectric.buildActivity(OpenOnPhone.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The last intent handed to RemoteIntent is the one sent towards the phone.
        Intent sent = RemoteIntent.getLastIntent();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertTrue(sent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(url, sent.getDataString());
        assertEquals("成功打开", ShadowToast.getTextOfLatestToast());
        // OpenOnPhone finishes itself once the intent has been sent.
        assertTrue(phone.isFinishing());
    }
}
