/*
 * Shows the browser preferences defined in the browser_pre XML resource. onCreate swaps a
 * SettingsFragment into the window's content view, so no layout file is set. The fragment loads
 * those preferences when it is created.
 */
package com.norvolix.knowledgeAll.utils;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.transition.Slide;
import android.view.Gravity;

import androidx.fragment.app.FragmentActivity;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

public class BrowserSettings extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        getWindow().setEnterTransition(new Slide(Gravity.END).setDuration(300));
        getFragmentManager().beginTransaction().replace(android.R.id.content,
                new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.browser_pre);
        }
    }
}
