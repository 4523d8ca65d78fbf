/*
 * Lets the user choose between the built-in web core and the X5 core from Tencent's TBS SDK. The
 * choice is stored as the boolean preference X5, and whether X5 has been set up is stored as
 * X5Initial. onCreate loads both flags, checks the matching radio button, and only then attaches a
 * listener, so every later selection writes X5 at once. Picking X5 before X5Initial is true opens
 * a PostponeLauncher prompt that either kills the process or switches back to the built-in core.
 * clear() resets both flags and starts CacheClearThread.
 */
package com.norvolix.knowledgeAll.utils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import androidx.preference.PreferenceManager;

import app.ui.helper.CacheClearThread;
import app.ui.helper.PostponeLauncher;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;
import com.tencent.smtt.sdk.QbSdk;

public class CoreChoose extends AppCompatActivity {
    public SharedPreferences prefs;
    public RadioGroup coreGroup;
    public boolean x5Enable, x5Inited;
    /**
     * Set false while the code itself changes the selection or handles a prompt, so the core_x5
     * branch never opens a second prompt on top of the first.
     */
    public boolean ifCanSwitches = true;     //免疫重复点击快速切换内核

    //清除TBS文件
    @SuppressLint("ApplySharedPref")
    public void clear(View view) {
        // Only request code 90 with result 1 proceeds. commit() writes synchronously, so both
        // flags are stored before CacheClearThread starts.
        new PostponeLauncher().start(90, this, (requestCode, resultCode) -> {
            if (requestCode == 90 && resultCode == 1) {
                prefs.edit().putBoolean("X5", false).putBoolean("X5Initial", false).commit();
                x5Enable = false;
                x5Inited = false;
                ifCanSwitches = false;
                MyApp.toast(CoreChoose.this, "正在清理,请不要离开");
                // Disabled so the clear cannot be started twice from this screen. Checking the
                // built-in core keeps the radio group in step with the reset flags.
                findViewById(R.id.button_clear).setEnabled(false);
                coreGroup.check(R.id.core_internal);
                ifCanSwitches = true;
                new CacheClearThread(this).start();
            }
        });
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        Slide slide = new Slide(Gravity.END);
        slide.setDuration(300);
        getWindow().setEnterTransition(slide);
        setContentView(R.layout.activity_core_choose);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        x5Enable = prefs.getBoolean("X5", false);
        x5Inited = prefs.getBoolean("X5Initial", false);
        Button button_force_enable = findViewById(R.id.button_force_enable);
        button_force_enable.setOnClickListener(view -> {
            if (QbSdk.canLoadX5(this)) {
                // Force-enable only records X5Initial when the SDK reports that X5 can load, and
                // it leaves the X5 selection itself unchanged.
                prefs.edit().putBoolean("X5Initial", true).apply();
                MyApp.toast(this, "您的内核已经成功安装，请尽情享受");
            } else
                MyApp.toast(this, "内核未成功安装到您的设备上，不能强制");
        });
        if (!x5Inited)
            findViewById(R.id.button_clear).setEnabled(false);
        coreGroup = findViewById(R.id.rd_core);
        // Checked before the listener is attached, so restoring the saved choice writes nothing
        // and never opens the prompt.
        if (!x5Enable) coreGroup.check(R.id.core_internal);
        else coreGroup.check(R.id.core_x5);
        //设置切换核心时需要执行的操作
        coreGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.core_internal:     //点击内置内核,就直接保存
                    prefs.edit().putBoolean("X5", false).commit();
                    break;
                case R.id.core_x5:     //点击X5内核,需要判断内核是否初始化，没有则提示
                    prefs.edit().putBoolean("X5", true).commit();
                    // Re-read rather than taken from the field, because the force-enable button
                    // may have set X5Initial after onCreate ran.
                    x5Inited = prefs.getBoolean("X5Initial", false);
                    if (!x5Inited && ifCanSwitches) {
                        new PostponeLauncher().startWithTitle(0, "10秒后自动退出，\n" +
                                        "请确保设备置于WIFI下\n手动启动应用以继续",
                                10000, this, (requestCode, resultCode) -> {
                                    ifCanSwitches = false;
                                    if (requestCode == 0) {
                                        if (resultCode == 1) {  //退出app
                                            MyApp.toast(this, "正在退出", true);
                                            // X5 was already committed synchronously above, so the
                                            // next manual start still finds X5 chosen after the
                                            // process is killed.
                                            Process.killProcess(Process.myPid());
                                        } else {   //是个君子就换回内置内核
                                            coreGroup.check(R.id.core_internal);
                                            prefs.edit().putBoolean("X5", false).commit();
                                            ifCanSwitches = true;
                                        }
                                    }
                                }
                        );
                    }
            }
        });
    }
}
