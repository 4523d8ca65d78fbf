/*
 * Shows the activity_com_tag layout as a wearable screen with always-on mode enabled, and does
 * nothing else.
 */
package com.norvolix.knowledgeAll.hanyu;

import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;

import com.norvolix.knowledgeAll.R;

public class ComTag extends WearableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_tag);
        // Enables Always-on
        setAmbientEnabled();
    }
}
