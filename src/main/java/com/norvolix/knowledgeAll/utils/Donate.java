/*
 * Shows a donation screen with three radio options, each of which swaps in its own picture. When
 * started with the boolean extra "nav", it first asks whether to view the screen: the positive
 * button leaves it open and the negative button finishes it. Touching the outer layout hides the
 * picture again, and choosing any option shows it.
 */
package com.norvolix.knowledgeAll.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

public class Donate extends WearableActivity {

    @SuppressLint({"ClickableViewAccessibility", "NonConstantResourceId"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        Slide slide = new Slide(Gravity.END);
        slide.setDuration(300);
        getWindow().setEnterTransition(slide);
        setContentView(R.layout.activity_donate);
        RadioGroup donate;
        donate = Donate.this.findViewById(R.id.rg_donate);
        ImageView donateImage;
        donateImage = Donate.this.findViewById(R.id.donate_image);
        LinearLayout donateLinearLayout = Donate.this.findViewById(R.id.donate_line);
        Intent intent = getIntent();
        // A missing intent or a missing "nav" extra skips the dialog, and the screen opens
        // directly.
        if (intent != null && intent.getBooleanExtra("nav", false)) {
            new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("打赏")
                    .setMessage("如果觉得应用不错，可以打赏哦~")
                    .setPositiveButton("查看", (dialog, which) -> {
                        //doing nothing
                    }).setNegativeButton("忽略", (dialog, which) -> finish()).create().show();
        }
        donateLinearLayout.setOnTouchListener((view, motionEvent) -> {
            donateImage.setVisibility(View.GONE);
            // Returning false leaves the touch unconsumed, so the radio buttons inside the layout
            // still receive it after the picture is hidden.
            return false;
        });
        donate.setOnCheckedChangeListener((group, checkedId) -> {
            // The drawable numbers do not follow the button order: rb_book maps to picture 3 and
            // rb_note to picture 2.
            if (checkedId == R.id.rb_pen) donateImage.setImageDrawable(ContextCompat.getDrawable(Donate.this, R.drawable.picture_donate_1));
            else if (checkedId == R.id.rb_book) donateImage.setImageDrawable(ContextCompat.getDrawable(Donate.this, R.drawable.picture_donate_3));
            else if (checkedId == R.id.rb_note) donateImage.setImageDrawable(ContextCompat.getDrawable(Donate.this, R.drawable.picture_donate_2));
            // Runs for every change, so an id outside the three branches re-shows whichever
            // picture was set last.
            donateImage.setVisibility(View.VISIBLE);
        });
    }
}
