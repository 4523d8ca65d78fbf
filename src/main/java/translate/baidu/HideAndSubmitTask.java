/*
 * Timer task that, when fired, hops to the Dict activity's UI thread, hides the view and sends
 * IME_ACTION_DONE to the input, so the input's editor-action listener runs as if done were
 * pressed.
 */
package translate.baidu;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.norvolix.knowledgeAll.translate.Dict;

import java.util.TimerTask;

public class HideAndSubmitTask extends TimerTask {

    public final View view;

    public final EditText inputText;

    public final Dict dictionary;

    public HideAndSubmitTask(Dict dict, View v, EditText input) {
        dictionary = dict;
        view = v;
        inputText = input;
    }

    @Override
    public void run() {
        dictionary.runOnUiThread(() -> {
            view.setVisibility(View.GONE);
            inputText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        });
    }

}
