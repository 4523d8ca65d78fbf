/*
 * Makes a TextView selectable and replaces its selection menu with Search, Translate, Copy and
 * Select All items, plus an Ask item when the whole text looks like a question. While the menu is
 * being prepared, the callback stores the selection in selectedText; the click handler reads that
 * field to copy it or to pass it as an extra to SearchActivity, Dict or NewTopic.
 */
package app.ui.helper;

import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.SearchActivity;
import com.norvolix.knowledgeAll.bbs.NewTopic;
import com.norvolix.knowledgeAll.translate.Dict;

import java.util.Locale;

public class TextSelectionHelper {

    public TextView textView;
    public String selectedText = "";

    public TextSelectionHelper(TextView textView) {
        this.textView = textView;
        setupSelectionMenu();
    }

    public final void setupSelectionMenu() {
        textView.setTextIsSelectable(true);
        textView.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                if (textView == null) return false;
                // 获取选中的文本
                int selStart = 0;
                // Without focus the whole text counts as the selection. With focus, min and max
                // order the two ends so a backward drag still gives a valid range, and max(0, …)
                // turns the -1 reported when nothing is selected into 0.
                int selEnd = textView.length();
                if (textView.isFocused()) {
                    selStart = Math.max(0, Math.min(textView.getSelectionStart(), textView.getSelectionEnd()));
                    selEnd = Math.max(0, Math.max(textView.getSelectionStart(), textView.getSelectionEnd()));
                }
                selectedText = String.valueOf(textView.getText().subSequence(selStart, selEnd));

                menu.clear();
                // The item ids are matched in onActionItemClicked; the order argument puts Search
                // first.
                menu.add(Menu.NONE, 1000, 0, "搜索");
                menu.add(Menu.NONE, 999, 1, "翻译");
                menu.add(Menu.NONE, 997, 2, "复制");
                menu.add(Menu.NONE, 998, 3, "全选");

                // Hidden whenever the range covers the whole text, which is always the case when
                // the view has no focus.
                if (selStart == 0 && selEnd == textView.length()) {
                    // 全选状态下，隐藏全选按钮
                    MenuItem selectAllItem = menu.findItem(998);
                    selectAllItem.setVisible(false);
                }
                String text = textView.getText().toString();
                // The question test looks at the full text, not at the selection: an ASCII or
                // full-width '?', "why" in any case, or the Chinese words for "how" or "why" adds
                // Ask.
                if (text.contains("?") || text.contains("？") || text.toLowerCase(Locale.ENGLISH).contains("why") || text.contains("怎么") || text.contains("为什么")) {
                    menu.add(Menu.NONE, 1001, 4, "提问");
                }
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case 997: // Copy
                        // The mode is finished first, and whatever MyApp.setClipboard returns is
                        // reported as the handled flag.
                        mode.finish();
                        return MyApp.setClipboard(textView.getContext(), selectedText);
                    case 998: // Select All
                        // Select All leaves the action mode open; the text is cast to Spannable,
                        // which setTextIsSelectable makes it.
                        Selection.selectAll((Spannable) textView.getText());
                        break;
                    case 999: // Translate
                        Intent intentTranslate = new Intent(textView.getContext(), Dict.class);
                        intentTranslate.putExtra("from", selectedText);
                        textView.getContext().startActivity(intentTranslate);
                        mode.finish();
                        break;
                    case 1000: // Search
                        Intent intentSearch = new Intent(textView.getContext(), SearchActivity.class);
                        intentSearch.putExtra("query", selectedText);
                        textView.getContext().startActivity(intentSearch);
                        mode.finish();
                        break;
                    case 1001://Ask
                        // Ask copies the selection, shows a toast, and opens NewTopic with the
                        // selection as its title.
                        MyApp.setClipboard(textView.getContext(), selectedText);
                        MyApp.toast(textView.getContext(), "已复制到剪贴板");
                        Intent intent = new Intent(textView.getContext(), NewTopic.class);
                        intent.putExtra("title", selectedText);
                        textView.getContext().startActivity(intent);
                        mode.finish();
                        break;
                    default:
                        return false;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
    }
}
