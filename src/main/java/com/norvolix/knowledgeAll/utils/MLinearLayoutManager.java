/*
 * Linear layout manager that keeps a RecyclerView layout pass from crashing on an
 * IndexOutOfBoundsException.
 */
package com.norvolix.knowledgeAll.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.MyApp;

public class MLinearLayoutManager extends LinearLayoutManager {
    public MLinearLayoutManager(Context context) {
        super(context);
    }

    public MLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //加了try catch的代码
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // If the parent pass throws an index error, the exception is logged through
            // MyApp.printLog at level 0 and that layout pass is dropped.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            MyApp.printLog(0, "Pity!");
        }
    }
}
