/*
 * Prompts for the forum password and returns it to the caller. go puts non-empty text in the "pw"
 * extra with result code 1, or sets result 0 when the field is empty, then finishes. display
 * changes the field's input type so the typed characters show, and hides the button that triggered
 * it.
 */
package com.norvolix.knowledgeAll.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

public class PasswordActivity extends AppCompatActivity {
    public EditText passwordInput;
    public void display(final View v){
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        v.setVisibility(View.GONE);
    }
    public void go(final View v){
        if(!TextUtils.isEmpty(passwordInput.getText())){
            final Intent result=new Intent();
            result.putExtra("pw", String.valueOf(passwordInput.getText()));
            setResult(1,result);
        }else{
            setResult(0);
        }
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        setContentView(R.layout.activity_password);
        passwordInput = findViewById(R.id.password_eT);
    }
}
