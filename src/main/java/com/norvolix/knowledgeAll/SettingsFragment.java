/*
 * Fills the settings screen from the root_preferences XML resource, starting at the preference
 * named by rootKey.
 */
package com.norvolix.knowledgeAll;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey);
    }

}
