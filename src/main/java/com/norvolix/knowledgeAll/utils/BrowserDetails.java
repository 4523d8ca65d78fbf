/*
 * Shows the current page's icon, title and address, received from the launching intent, and
 * reports the user's choice back through a result code. The back, refresh and forward buttons set
 * a code and finish. Submitting an edited address sets code 4 with that address as data. Other
 * buttons open the QR code screen, open the browser settings, or save the page as a bookmark
 * record.
 */
package com.norvolix.knowledgeAll.utils;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.lifecycle.ViewModelProvider;

import app.words.data.WordViewModel;
import app.ui.helper.FortuneRecord;

import com.norvolix.knowledgeAll.R;

public class BrowserDetails extends AppCompatActivity {
    public EditText urlEdit;
    public MTextView titleView;


    /**
     * Shared click handler that dispatches on the view id. Back returns code 1, refresh 2 and
     * forward 3, each with no data.
     */
    public void click(View view){
        switch (view.getId()){
            case R.id.detail_back:
                setResult(1);
                finish();
                break;
            case R.id.detail_forward:
                setResult(3);
                finish();
                break;
            case R.id.detail_qrcode:
                Intent intent = new Intent(BrowserDetails.this,QRcodeActivity.class);
                intent.putExtra("url",urlEdit.getText().toString());
                startActivity(intent,ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                break;
            case R.id.detail_refresh:
                setResult(2);
                finish();
                break;
            case R.id.detail_settings:
                startActivity(new Intent(this, BrowserSettings.class),ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                break;
            // Disabling the button and swapping its icon keeps a second tap from saving the same
            // page again while this screen stays open.
            case R.id.detail_star:
                ImageButton img = (ImageButton) view;
                img.setEnabled(false);
                img.setImageDrawable(getDrawable(R.drawable.ic_star2));
                WordViewModel wordViewModel;
                wordViewModel = new ViewModelProvider(this).get(WordViewModel.class);
                // The body 网页 is not a kind the bookmark list switches on, so that list's default
                // case opens the title, which holds the full address, in the browser. The
                // timestamp becomes the record's delete key.
                FortuneRecord record = new FortuneRecord();
                record.setBody("网页");
                record.setTimestamp(System.currentTimeMillis());
                final String title=titleView.getText().toString();
                // Author and source are display copies cut to 10 characters plus an ellipsis. A
                // 15-character title becomes its first 10 characters followed by ..., while a
                // title of 10 or fewer characters is kept whole.
                record.setAuthor(title.length()>10?title.substring(0,10)+"...":title);
                record.setTitle(urlEdit.getText().toString());
                final String url=urlEdit.getText().toString();
                record.setSource(url.length()>10?url.substring(0,10)+"...":url);
                wordViewModel.insert(record);
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Slide(Gravity.END).setDuration(300));
        setContentView(R.layout.activity_browser_details);
        Intent launchIntent = getIntent();
        ImageView icon;
        if (launchIntent != null) {
            icon = findViewById(R.id.detail_img);
            titleView = findViewById(R.id.detail_title);
            urlEdit = findViewById(R.id.detail_url);
            // The extra is handed straight to setImageBitmap, so the caller has to send a Bitmap
            // under icon.
            icon.setImageBitmap(launchIntent.getParcelableExtra("icon"));
            titleView.setText(launchIntent.getStringExtra("title"));
            urlEdit.setText(launchIntent.getStringExtra("url"));
            urlEdit.setOnEditorActionListener((v, actionId, event) -> {
                // Go, send and done all count as submitting the address. Any other action returns
                // false, so the editor handles it itself.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND || actionId== EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Without an input manager no result is set and the action is not consumed.
                    if (imm != null) {
                        // hand the typed address back to the browser
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(String.valueOf(urlEdit.getText())));
                        setResult(4,intent);
                        // Finishes only if the keyboard was actually hidden. The result is already
                        // set either way, and hidden tells the editor whether the action was consumed.
                        boolean hidden = imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        if (hidden) finish();
                        return hidden;
                    }
                }
                return false;
            });
        }
    }



}
