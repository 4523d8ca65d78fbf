/*
 * A TextView that attaches a TextSelectionHelper to itself in each of its three constructors.
 * Whichever constructor inflation or code uses, the view gets the helper; the helper is not kept
 * in a field.
 */
package com.norvolix.knowledgeAll.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.helper.TextSelectionHelper;

public class CTextView extends AppCompatTextView {
    public CTextView(Context context) {
        super(context);
        new TextSelectionHelper(this);
    }

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new TextSelectionHelper(this);
    }

    public CTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new TextSelectionHelper(this);
    }

}
