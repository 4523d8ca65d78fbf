/*
 * Opens TBSExplorer on the X5 debug address and finishes at once, so this activity never shows a
 * screen of its own.
 */
package com.norvolix.knowledgeAll.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvolix.knowledgeAll.TBSExplorer;

public class DebugX5 extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, TBSExplorer.class);
        intent.setData(Uri.parse("http://debugx5.qq.com"));
        startActivity(intent);
        finish();
    }
}
