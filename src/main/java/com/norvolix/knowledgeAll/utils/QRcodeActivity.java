/*
 * Shows a URL as a QR code at full screen brightness. At the same time it starts a
 * PostponeLauncher countdown which, if left to run out, opens the same URL on the phone through
 * OpenOnPhone. The URL arrives as the "url" extra, and the countdown result reaches the lambda as
 * request code 12 with result 1 for completion.
 */
package com.norvolix.knowledgeAll.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.transition.Slide;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import app.ui.helper.PostponeLauncher;

import com.norvolix.knowledgeAll.R;

public class QRcodeActivity extends WearableActivity {

    public final void brightenScreen() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 1f is the maximum window brightness; it applies only while this window is shown, not to
        // the system setting.
        layoutParams.screenBrightness = 1f;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Slide(Gravity.END).setDuration(300));

        brightenScreen();
        setContentView(R.layout.activity_qrcode);
        ImageView qrcode = findViewById(R.id.qrimage);
        String url = getIntent().getStringExtra("url");

        PostponeLauncher postponeLauncher = new PostponeLauncher();
        postponeLauncher.startWithTitle(12,
                "在手机上打开？", 5000,
                this, (requestCode, resultCode) -> {
                    // Result 0, from closing the countdown early, leaves the QR code on screen
                    // without opening anything.
                    if (requestCode == 12 && resultCode == 1) {
                        Intent intent = new Intent(QRcodeActivity.this, OpenOnPhone.class).setData(Uri.parse(url));
                        startActivity(intent);
                    }
                });

        try {
            // Encodes into a 400 by 400 pixel bitmap; on WriterException the image view stays
            // empty.
            qrcode.setImageBitmap(new BarcodeEncoder().encodeBitmap(url, com.google.zxing.BarcodeFormat.QR_CODE, 400, 400));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        setAmbientEnabled();
    }
}
