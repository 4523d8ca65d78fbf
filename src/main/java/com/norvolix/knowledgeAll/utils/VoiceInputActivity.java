/*
 * Text editing screen with speech input: it opens prefilled from the "text" extra, the mic button
 * launches the system speech recognizer, and the recognized text is spliced into the field at the
 * cursor. Tapping the go image returns the edited text as the "text" result and closes the screen
 * with its exit transition. Request code 20 links the mic launch in onCreate to the check in
 * onActivityResult.
 */
package com.norvolix.knowledgeAll.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.transition.Slide;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.helper.TextSelectionHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import java.util.List;

public class VoiceInputActivity extends AppCompatActivity {
    public EditText editText;
    public FloatingActionButton micButton;


    /**
     * Launches free-form speech recognition for a result. The context must be an Activity, because
     * it is cast to one both for the launch and for the scene-transition options.
     */
    public static void displaySpeechRecognizer(Context context, int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        ((Activity) context).startActivityForResult(intent, requestCode, ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful answers to the mic request (code 20) are handled; cancelled recognition
        // leaves the text as it is.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            if (results != null) {
                // The recognizer orders its candidates best first, so only the top one is used.
                // For "ab" with the cursor at 1 and spoken "X", the text becomes "aXb". With the
                // cursor at 2 (the end) the check fails, but appending gives the same "abX".
                String spokenText = results.get(0);
                int position = editText.getSelectionStart();
                Editable editable = editText.getEditableText();
                if (position >= 0 && position < editable.length()) { // 检查插入的位置是否有效
                    editable.insert(position, spokenText);
                } else { // 插入的位置无效，默认追加到文本末尾
                    editable.append(spokenText);
                }
                editText.setText(editable);
            } else {
                MyApp.toast(this, "语音识别失败！");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voice_input);
        // Bottom slides are used on entry and when the go image closes the screen with
        // finishAfterTransition.
        getWindow().setEnterTransition(new Slide(Gravity.BOTTOM));
        getWindow().setExitTransition(new Slide(Gravity.BOTTOM));
        String text = getIntent().getStringExtra("text");
        editText = findViewById(R.id.voi_edit);
        micButton = findViewById(R.id.voi_fab);
        if (text != null) {
            editText.setText(text);
        }

        new TextSelectionHelper(editText);

        ImageView imageView = findViewById(R.id.voi_go);
        imageView.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("text", editText.getText().toString()));
            finishAfterTransition();
        });

        micButton.setOnClickListener(v ->
                displaySpeechRecognizer(this, 20));
    }
}
