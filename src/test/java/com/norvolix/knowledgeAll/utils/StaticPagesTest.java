/*
 * Checks three small pages: Command shows its command_help string in its first TextView, Error
 * shows the code from its "error" extra and closes when there is none, and Introduction closes
 * when its button is pressed. start points the given intent at the page and runs the activity
 * through setup. find searches the content view depth first, because these checks reach views by
 * type rather than by id.
 */
package com.norvolix.knowledgeAll.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvolix.knowledgeAll.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StaticPagesTest {
    private static <T extends Activity> T start(Class<T> page, Intent intent) {
        // setClass changes the intent and returns it, so extras put in beforehand are kept.
        return Robolectric.buildActivity(page, intent.setClass(RuntimeEnvironment.getApplication(), page)).setup().get();
    }

    /** The first view of the given type under v, or null. */
    private static <V extends View> V find(View v, Class<V> type) {
        // The view itself is tested first, so a root of the right type is returned at once.
        if (type.isInstance(v)) return type.cast(v);
        // The loop runs only for a ViewGroup and visits children in order, so the first match in
        // pre-order wins; a leaf of another type gives null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void commandHelpErrorCodeAndIntroductionPages() {
        Command command = start(Command.class, new Intent());
        // android.R.id.content is the frame that holds the page's own layout.
        String help = find(command.findViewById(android.R.id.content), TextView.class).getText().toString();
        assertEquals(command.getString(R.string.command_help), help);

        Error error = start(Error.class, new Intent().putExtra("error", 404));
        assertEquals("404", ((TextView) error.findViewById(R.id.Error_code)).getText().toString());
        assertFalse(error.isFinishing());
        // Without an "error" extra the page finishes during setup.
        assertTrue(start(Error.class, new Intent()).isFinishing());

        // as SearchActivity and BaiduActivity open it on the first search
        Introduction introduction = start(Introduction.class, new Intent());
        find(introduction.findViewById(android.R.id.content), Button.class).performClick();
        assertTrue(introduction.isFinishing());
    }
}
