/*
 * Takes a search query and hands it to QList, with action QList.Search and the text in extra "s",
 * on request code 1. An empty query simply closes the screen with its exit transition. When QList
 * returns result code 1, this screen closes as well, so both leave together.
 */
package com.norvolix.knowledgeAll.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Explode;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.norvolix.knowledgeAll.R;

public class SearchActivity extends AppCompatActivity {
    public EditText searchInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Explode());
        setContentView(R.layout.activity_bbs_search);
        searchInput = findViewById(R.id.editText_bbs_search);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 1){
            finishAfterTransition();
        }
    }

    public void onSearch(View view) {
        if (TextUtils.isEmpty(searchInput.getText())){
            finishAfterTransition();
            return;
        }
        Intent intent = new Intent(this, QList.class);
        intent.putExtra("action", QList.Search);
        intent.putExtra("s", searchInput.getText().toString());
        startActivityForResult(intent, 1);
    }
}
