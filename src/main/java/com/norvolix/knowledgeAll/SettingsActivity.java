/*
 * Shows the app's preference screen from root_preferences in a slide-in activity. While the
 * "invite" flag is still false, it watches the default shared preferences so that a change can
 * start an invite check with the stored code. The listener is registered in onCreate and removed
 * in onDestroy only if it was created.
 */
package com.norvolix.knowledgeAll;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.transition.Slide;
import android.view.Gravity;

import androidx.fragment.app.FragmentActivity;

import app.support.InviteCheckThread;

import androidx.wear.ambient.AmbientModeSupport.AmbientCallbackProvider;
import androidx.wear.ambient.AmbientModeSupport.AmbientCallback;
import androidx.preference.PreferenceManager;

public class SettingsActivity extends FragmentActivity implements AmbientCallbackProvider {

    /**
     * Stays null when the invite is already recorded, which is what onDestroy checks before
     * unregistering.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    public SharedPreferences preferences;
@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    getWindow().setEnterTransition(new Slide(Gravity.END).setDuration(300));
    getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);

        // Uses the platform fragment manager because SettingsFragment extends the framework
        // PreferenceFragment, not an androidx fragment.
        getFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if(!preferences.getBoolean("invite",false)){
            //尚未记录邀请时，监听邀请码的填写
        preferenceListener = ((preferences, key) -> {
            String newCode = preferences.getString("code","未填写");
            if(!newCode.equals("未填写")){
                new InviteCheckThread(this,newCode).start();
            }
        });
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(preferenceListener!=null)
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public AmbientCallback getAmbientCallback(){
        return null;
    }
public static class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.root_preferences);
    }
}
/**
 * Returns the characters in reverse order, e.g. "abc" becomes "cba". A null seq makes the
 * StringBuilder constructor throw.
 */
public static String reverse(String seq){
    StringBuilder out = new StringBuilder(seq);
    return out.reverse().toString();
}

}
