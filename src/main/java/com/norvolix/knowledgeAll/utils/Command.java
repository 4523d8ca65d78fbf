/*
 * Shows the activity_command layout and nothing more; all it displays comes from that layout.
 */
package com.norvolix.knowledgeAll.utils;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvolix.knowledgeAll.R;

public class Command extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_command);
    }
}
