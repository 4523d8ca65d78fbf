/*
 * Lets the user pick one language from two parallel resource arrays: the names are shown and the
 * codes are returned, and the choice goes back to the caller through the activity result. The
 * "request" extra decides whether the list serves the source or the target. The result code tells
 * the caller which of its two languages to replace.
 */
package com.norvolix.knowledgeAll.translate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.support.adapter.TransAdapter;

/**
 * The translate page's language picker. Extra "request": false picks the source language, true
 * the target. The pick is returned with result code 0 (source) or 1 (target), "lan" = the
 * language code the translation API takes and "choose" = the name shown on the page.
 */
public class Trans_pick extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_pick);
        // Defaults to false, so a caller that sends no extra gets the source list, automatic
        // detection included.
        final boolean target = getIntent().getBooleanExtra("request", false);
        // Both arrays are copied into ArrayLists because a list from Arrays.asList has a fixed
        // size, and the removals below would throw UnsupportedOperationException on it. The two
        // arrays must have the same length and order, since one row position indexes both.
        final List<String> names = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.trans_names)));
        final List<String> codes = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.trans_codes)));
        // The first entry, automatic detection, may only be a source language.
        if (target) {
            // Removing from both lists keeps them aligned: row 0 of the target list is then what
            // was row 1 of each array.
            names.remove(0);
            codes.remove(0);
        }
        ((TextView) findViewById(R.id.trans_pick_title)).setText(target ? "目标语言" : "源语言");
        RecyclerView list = findViewById(R.id.trans_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        TransAdapter adapter = new TransAdapter(this, names);
        // position indexes the same names list the adapter was given, so it also picks the
        // matching code.
        adapter.setClickListener((view, position) -> {
            Intent data = new Intent();
            data.putExtra("lan", codes.get(position));
            data.putExtra("choose", names.get(position));
            setResult(target ? 1 : 0, data);
            finish();
        });
        list.setAdapter(adapter);
    }
}
