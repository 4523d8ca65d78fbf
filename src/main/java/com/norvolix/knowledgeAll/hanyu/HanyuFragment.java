/*
 * Runs the dictionary search screen. A query can come from typing, speech, a category pick, a list
 * pick or a bookmark from the host, and search() fetches and parses the page on a worker thread.
 * onSearch() stores the parsed page in doc and the result container in multi. search() then either
 * packs the list items into HanyuMActivity or lets check_type() pick a detail screen through
 * openDetail(). Results come back through onActivityResult(), which either calls search() again
 * with a chosen URL or, after a starred detail, saves doc and query as a record. doc, multi, query
 * and intent are fields written on the worker thread and read later on the main thread, so a newer
 * search replaces what an earlier screen's result will read.
 */
package com.norvolix.knowledgeAll.hanyu;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import app.poem.PoemDetail;
import app.ui.helper.FortuneRecord;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvolix.knowledgeAll.MainActivity;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.utils.MTextView;

import app.words.data.WordViewModel;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The fragment is its own editor-action and focus listener: onCreateView registers it for focus
 * changes and onStart registers it for editor actions.
 */
public class HanyuFragment extends Fragment implements TextView.OnEditorActionListener, View.OnFocusChangeListener {

    public EditText editText;
    public ProgressBar progressBar;
    public FloatingActionButton commit;
    /**
     * Set in onAttach and cast to Activity wherever work has to be posted to the main thread from
     * the worker.
     */
    public Context context;
    /**
     * Filled by check_type from the data-name attribute of the matched page. It becomes the detail
     * title and the author of a saved record.
     */
    public String query;
    /**
     * Holds the data-container of the last parsed page. search() reads it only when onSearch
     * returned 2.
     */
    public Element multi;

    /**
     * Built by openDetail and read again inside the posted main-thread lambda, which uses the
     * field rather than a local copy.
     */
    public Intent intent;
    /**
     * Holds the last parsed page. onActivityResult saves it whole as a record title.
     */
    public Document doc;

    public MTextView mTextView;

    /**
     * book is set when the host HanyuActivity passes in a bookmark, and makes result screens close
     * that host. byCategory follows the toggle; when on, a typed search first asks for a category.
     */
    public boolean book = false;
    public boolean byCategory = false;

    /**
     * Typed text is appended to this base exactly as entered.
     */
    public final String url = "https://hanyu.baidu.com/s?wd=";

    //判断单结果页面的类型并打开对应的详情页
    private void check_type() {
        // Checks four marker ids in a fixed order and takes the first one found. Word and term
        // pages map to category 1, idiom pages to 2 and poem pages to 3. It runs on the worker
        // thread, so all UI work goes through runOnUiThread.
        Element body = doc.getElementById("word-body");
        // Cleared first so that a page matching none of the ids leaves query null instead of
        // keeping the previous word.
        query = null;
        if (body != null) {
            query = doc.getElementById("pc-word-body").attr("data-name");
            openDetail(body, 1);
        } else {
            body = doc.getElementById("term-body");
            if (body != null) {
                query = doc.getElementById("pc-term-body").attr("data-name");
                openDetail(body, 1);
            } else {
                body = doc.getElementById("idiom-body");
                if (body != null) {
                    query = doc.getElementById("pc-idiom-body").attr("data-name");
                    openDetail(body, 2);
                } else {
                    body = doc.getElementById("poem-detail-header");
                    if (body != null) {
                        query = doc.getElementById("pc--body").attr("data-name");
                        // For poems the header only identifies the type. The content passed on is
                        // the detail body under the content panel.
                        body = doc.selectFirst("#content-panel > div.poem-detail-body");
                        openDetail(body, 3);
                    } else {
                        // Unrecognised page: a toast is shown, the spinner is hidden and no screen
                        // opens.
                        MyApp.toast(context,"<b>请注意：</b>本模块为汉语模块，该内容请前往其他模块搜索");
                        ((Activity) context).runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                    }
                }
            }
        }
    }

    //语音输入或直接搜索
    private void commit() {
        // onFocusChange sets voice false while the edit text has focus, so the same button either
        // starts speech input or submits the typed text.
        if (voice) {
            displaySpeechRecognizer();
        } else {
            search(null, null);
        }
    }

    //启动语音识别
    private void displaySpeechRecognizer() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Start the activity, the intent will be populated with the speech text
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The recognised text returns to onActivityResult under request code 0.
        startActivityForResult(intent, SPEECH_REQUEST_CODE);
    }


    //搜索方法-在子线程内调用，返回值：0无结果，1单结果，2多结果
    private int onSearch(String address, Document input) {
        // Runs on the worker thread started by search(). A given document is used as is; otherwise
        // the page is fetched. A page that cannot be fetched counts as no result (0).
        MyApp.tellMe("汉语主界面 " + address, context);
        //显示进度条
        new Handler(Looper.getMainLooper()).post(() -> progressBar.setVisibility(View.VISIBLE));
        // A bookmarked page is used directly and skips the network.
        if (input != null) {
            doc = input;
        } else {
            try {
                doc = Jsoup.connect(address).get();
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
        }
        // Classification: data-container with empty-tips gives 0, data-container alone gives 2,
        // and no container gives 1. A result of 1 still has to be recognised by check_type.
        multi = doc.getElementById("data-container");
        if (multi != null) {
            if (multi.getElementById("empty-tips") != null) {
               return 0;
            } else {
                return 2;
            }
        } else {
            return 1;
        }
    }

    //搜索方法调用方法-多线程模式
    private void search(String address, Document doc) {
        // A bookmark page sets the label before the worker starts, so the worker reads the label
        // as the query text.
        if (doc != null) {

            if (editText != null) {
                editText.setText("书签模式");
            }
        }
        //opt为null时从输入框取词
        new Thread() {
            @Override
            public void run() {
                String searchUrl = address;
                // With no address, the query comes from the edit text. An empty field stops here and
                // shows no spinner. A missing view falls back to a single space, which still
                // searches.
                if (address == null) {
                    String value;
                    if (editText != null) {
                        value = String.valueOf(editText.getText());
                    } else value = " ";
                    if (value.equals("")) {
                        return;
                    }
                    // Category mode hands the word to Hanyu_SelectType under request code 33. Its
                    // URL comes back through onActivityResult into search() with an address, which
                    // skips this branch.
                    if (byCategory) {
                        Intent intent = new Intent(context, Hanyu_SelectType.class);
                        intent.putExtra("type", value);
                        ((Activity) context).runOnUiThread(() -> startActivityForResult(intent, 33,
                                ActivityOptions.makeSceneTransitionAnimation(HanyuFragment.this.getActivity()).toBundle()));
                        return;
                    } else {
                        // Example: typing 马 searches url followed by 马.
                        searchUrl = url+ value;
                    }
                }
                //空值判断，决定是否进行搜索
                if (!searchUrl.equals("")) {
                    int result = onSearch(searchUrl, doc);
                    if (result == 2) {
                        // Builds four parallel lists with one entry per poem-list-item: the first
                        // link's text and href, then the text of the second and third child divs.
                        ArrayList<Element> items = multi.getElementsByClass("poem-list-item");

                        ArrayList<String> title = new ArrayList<>();
                        ArrayList<String> link = new ArrayList<>();
                        int k = 0;
                        for (Element item : items) {
                            Element element = item.selectFirst("a");
                            // k always equals the list size here, so add(k, …) appends.
                            title.add(k, element.text());
                            link.add(k, element.attr("href"));
                            k++;
                        }

                        ArrayList<String> author = new ArrayList<>();
                        ArrayList<String> content = new ArrayList<>();
                        for (int i = 0; i <= items.size() - 1; i++) {
                            author.add(i, items.get(i).select("div:nth-child(2)").text());
                        }
                        for (int i2 = 0; i2 <= items.size() - 1; i2++) {
                            content.add(i2, items.get(i2).select("div:nth-child(3)").text());
                        }
                        //每个列表首位插入空项
                        link.add(0, "");
                        title.add(0, "");
                        author.add(0, "");
                        content.add(0, "");

                        Intent intent = new Intent(context, HanyuMActivity.class);
                        intent.putStringArrayListExtra("title", title);
                        intent.putStringArrayListExtra("author", author);
                        intent.putStringArrayListExtra("link", link);
                        intent.putStringArrayListExtra("content", content);
                        ((Activity) context).runOnUiThread(() -> {
                            //停止进度条
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            // HanyuMActivity answers with result code 2003 and a choose link, and
                            // onActivityResult checks that code for any request code.
                            startActivityForResult(intent, 1, ActivityOptions.makeSceneTransitionAnimation(
                                    HanyuFragment.this.getActivity()).toBundle());
                            if (book) {
                                ((Activity) context).finishAfterTransition();
                            }
                        });
                    } else if (result == 1) {
                        // check_type hides the spinner itself, either through openDetail or in its
                        // toast branch.
                        check_type();
                    }
                     else if (result == 0) {
                        ((Activity) context).runOnUiThread(() -> {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            MyApp.toast(context, "抱歉！没有您要查找的内容");
                        });
                    }
                }
            }
        }.start();

    }

    //提醒方法
    private void tip() {
        Intent intent = new Intent(context, Hanyu_tip.class);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(HanyuFragment.this.getActivity()).toBundle());
    }

    //语音识别请求码
    public final static int SPEECH_REQUEST_CODE = 0;

    //定义意图
    public void openDetail( Element body,int category) {
        // check_type only ever passes 1, 2 or 3, mapping to Zici, Idiom and Shici.
        switch (category) {
            case 1:
                intent = new Intent(context, Zici.class);
                break;
            case 2:
                intent = new Intent(context, Idiom.class);
                break;
            case 3:
                intent = new Intent(context, Shici.class);
        }
        // The parsed body travels as the send extra. Idiom reads it back with
        // getSerializableExtra.
        final PoemDetail detail = new PoemDetail(body, category);
        intent.putExtra("title", query);
        intent.putExtra("send", detail);
        ((Activity) context).runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            // Request code 1234 makes onActivityResult close the host, and only 12345 lets a star
            // result save a record. The book extra tells Idiom to hide its star button.
            if (book) {
                intent.putExtra("book", true);
                startActivityForResult(intent, 1234, ActivityOptions.makeSceneTransitionAnimation(
                        HanyuFragment.this.getActivity()).toBundle());
            } else {
                startActivityForResult(intent, 12345, ActivityOptions.makeSceneTransitionAnimation(
                        HanyuFragment.this.getActivity()).toBundle());
            }
        });
    }

    /*
     * 重写view创建活动
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_hanyu, container, false);
        editText = root.findViewById(R.id.hanyu_search);
        progressBar = root.findViewById(R.id.progressBar2);
        commit = root.findViewById(R.id.hanyu_record);
        // The no-argument Handler uses the current thread's looper, here the main thread, so the
        // tint change runs two seconds after the view is built.
        new Handler().postDelayed(() -> commit.setBackgroundTintList(MyApp.createColorStateList(false)),2000);

        ImageButton compositionButton = root.findViewById(R.id.imageButton2);
        ImageButton tip = root.findViewById(R.id.button4);
        ToggleButton tgl = root.findViewById(R.id.toggle_and);
        mTextView = root.findViewById(R.id.textView66);
        commit.setOnClickListener(v -> commit());
        // The toggle only stores the flag. It takes effect on the next typed search.
        tgl.setOnCheckedChangeListener((buttonView, isChecked) -> byCategory = isChecked);
        compositionButton.setOnClickListener(v ->{
            Intent intent = new Intent(context, Composition.class);
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(HanyuFragment.this.getActivity()).toBundle());
        } );
        tip.setOnClickListener(v -> tip());

        //文本框焦点变化事件
        editText.setOnFocusChangeListener(this);
        return root;
    }

    //用户交互变量
    public boolean voice = true;

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action hides the keyboard and searches, but every action returns true and
        // is consumed.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            //手动隐藏键盘
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // 隐藏软键盘
            if (imm != null) {
                // requireNonNull throws if no view currently holds focus.
                imm.hideSoftInputFromWindow(Objects.requireNonNull(requireActivity().
                        getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Clearing focus fires onFocusChange(false), which switches back to the microphone
            // icon and sets voice true before the search reads the text.
            editText.clearFocus();
            search(null, null);

        }
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            commit.setImageDrawable(getResources().getDrawable(R.drawable.ic_tick, null));
            voice = false;
        } else {
            commit.setImageDrawable(getResources().getDrawable(R.drawable.ic_microphone, null));
            voice = true;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        //注入外部接口以获得外部数据
        if (context.getClass() == HanyuActivity.class) {
            ((HanyuActivity) context).setOnHanyuListener(s -> {
                book = true;
                // Strings starting with http are searched as addresses. Anything else is parsed as
                // HTML and searched as a ready page, whose built URL onSearch only logs.
                if (s.startsWith("http")) {
                    search(s, null);
                } else {
                    search(null, Jsoup.parse(s));
                }
            });
        }
    }

    /**
     * 前后台切换时事件监听
     */
    @Override
    public void onStart() {
        super.onStart();
        //恢复基础设置
        progressBar.setVisibility(View.GONE);
        editText.setOnEditorActionListener(this);
        //无网络时禁用输入
        if (context.getClass() == MainActivity.class) {
            if (!MyApp.isNetworkConnected) {
                editText.setEnabled(false);
                commit.setEnabled(false);
                editText.setText("哎呦，网络走丢了");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the stored daily text when the preference exists and otherwise keeps the layout's
        // text.
        String txt = PreferenceManager.getDefaultSharedPreferences(context).getString("daily", null);
        if (txt != null) mTextView.setText(txt);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 is only used when book is set, and book is only set by the HanyuActivity listener,
        // so this cast matches the host.
        if (requestCode == 1234) {
            ((HanyuActivity) context).finishAfterTransition();
        }
        // 54321 comes from a star button. The record keeps the whole document string as its
        // title, the query as its author and the shortened basic meaning as its source.
        if (requestCode == 12345 && resultCode == 54321) {
            // A record is saved only when a detail opened under 12345 reports its star result.
            WordViewModel viewModel = new ViewModelProvider(HanyuFragment.this).get(WordViewModel.class);
            FortuneRecord fortuneRecord = new FortuneRecord();
            fortuneRecord.setBody("汉语");
            fortuneRecord.setTitle(doc.toString());
            fortuneRecord.setAuthor(query);
            fortuneRecord.setSource(data.getStringExtra("summary"));
            fortuneRecord.setTimestamp(System.currentTimeMillis());
            viewModel.insert(fortuneRecord);
        }
        // Result code 1 from Hanyu_SelectType carries the built search URL under back.
        if (requestCode == 33) {
            if (resultCode == 1) {
                progressBar.setVisibility(View.VISIBLE);
                search(data.getStringExtra("back"), null);
            }
        }
        // Checked for every request code. 2003 is the list screen's pick, carrying the chosen
        // link.
        if (resultCode == 2003) {
            progressBar.setVisibility(View.VISIBLE);
            search(data.getStringExtra("choose"), null);
        }
        if (requestCode == SPEECH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results != null) {
                    // The first recognition result becomes the query text and is searched like
                    // typed input.
                    String spokenText = results.get(0);
                    editText.setText(spokenText);
                    search(null, null);
                } else {
                    MyApp.toast(context, "识别失败，请重试！");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
