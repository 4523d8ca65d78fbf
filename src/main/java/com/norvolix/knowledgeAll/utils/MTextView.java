/*
 * Text view that always reports itself as focused, so its marquee text scrolls without the view
 * actually holding focus.
 */
package com.norvolix.knowledgeAll.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MTextView extends AppCompatTextView {
    //实现跑马灯
    @Override public boolean isFocused() {
        // TextView only runs marquee scrolling for a focused or selected view, and returning true
        // here meets that condition permanently.
        return true;
    }

    public MTextView(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    public MTextView(Context context, AttributeSet attrs,int defStyleAttr){
        super(context, attrs,defStyleAttr);
    }

}
