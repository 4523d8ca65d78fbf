/*
 * Runs a translation screen where the user types or dictates text, picks source and target
 * language codes, and gets a result from a BaiduTranslator called on a background thread. The
 * language labels, the mic/tick button and the input field all route through onClick and
 * onEditorAction into translate. sourceLang, targetLang, resultText and resultFailed are shared by
 * translate, swapLanguages and onActivityResult. resultText is written on the worker thread and
 * then read in a main-thread post. onCreateView must run before the click and result handlers,
 * since it binds every view they use.
 */
package translate.baidu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.translate.Dict;
import com.norvolix.knowledgeAll.translate.Trans_pick;

import java.util.List;
import java.util.Objects;

public class TranslateFragment extends Fragment implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Cleared in onCreateView when the is_translate preference is false; translate then only shows
     * a disabled toast.
     */
    public boolean translateEnabled = true;

    /**
     * Read from the invite preference; while false, translate refuses text longer than 40 bytes.
     */
    public boolean inviteUnlocked;

    public AutoCompleteTextView fromInput;

    /**
     * Set false only after a response parses successfully; swapLanguages swaps the input and
     * output texts only while this is false.
     */
    public boolean resultFailed = true;

    /**
     * True shows the microphone icon and makes the button start speech input. Tapping or editing
     * the input sets it false, which shows the tick icon and makes the button submit. Each
     * finished translation sets it back to true.
     */
    public boolean micMode = true;

    /**
     * One of two credential pairs, chosen at random in onCreateView.
     */
    public BaiduTranslator translator;

    public TextView toText;

    public TextView langFromView;

    public TextView langToView;

    /**
     * Sent as the from code; "auto" here blocks swapLanguages.
     */
    public String sourceLang = "zh";

    public String targetLang = "en";

    public FloatingActionButton micButton;

    public FloatingActionButton exchangeButton;

    public ProgressBar progressBar;

    /**
     * Holds the raw response, then the parsed translation or an error message; swapLanguages also
     * borrows it for the input text.
     */
    public String resultText;

    /**
     * Set in onAttach and used for system services, colors, toasts and intents.
     */
    public Context context;

    public TextView dictButton;

    public final void displaySpeechRecognizer() {
        // Create an intent that can start the Speech Recognizer activity
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Start the activity, the intent will be populated with the speech text
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Request code 0 routes the recognizer's reply to the speech branch of onActivityResult.
        startActivityForResult(intent, 0,
                ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
    }

    /**
     * Swaps the language codes and animates the two labels into each other's vertical positions.
     * When the last translation succeeded, it also swaps the input and output texts, so the result
     * becomes the new input. A source of auto is refused with a toast, since auto cannot become a
     * target.
     */
    public final void swapLanguages() {
        if (!sourceLang.equals("auto")) {
            // Resetting rotation first makes every press spin the button from 0 to 180 degrees,
            // not from its last angle.
            exchangeButton.setRotation(0);
            ViewPropertyAnimatorCompat animFrom = ViewCompat.animate(langFromView);
            animFrom.rotation(0f);
            // Both targets are read before the delayed reference swap, so each label moves to the
            // other's pre-swap Y.
            animFrom.y(langToView.getY());
            animFrom.setDuration(150);
            animFrom.start();
            ViewPropertyAnimatorCompat animTo = ViewCompat.animate(langToView);
            animTo.rotation(0f);
            animTo.y(langFromView.getY());
            animTo.setDuration(150);
            animTo.start();
            ViewPropertyAnimatorCompat anim = ViewCompat.animate(exchangeButton);
            anim.rotation(180f);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(150);
            anim.start();
            // 动画结束后交换两个语言标签的引用
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Only the view references swap here, about 200 ms later on the main thread,
                // after the 150 ms animations; the codes below swap at once.
                TextView tv = langFromView;
                langFromView = langToView;
                langToView = tv;
            }, 200);
            String lan = sourceLang;
            sourceLang = targetLang;
            targetLang = lan;
            if (!resultFailed) {
                // resultText serves as the temporary holder in this three-way swap of input and
                // output text.
                resultText = String.valueOf(fromInput.getText());
                fromInput.setText(toText.getText());
                toText.setText(resultText);
            }
        } else {
            MyApp.toast(getContext(), "自动不能设为目标语言");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Two seconds later, applies the app's accent colors to the buttons and progress bar; the
        // no-argument Handler posts to the calling thread's looper.
        new Handler().postDelayed(() -> {
            ColorStateList list = MyApp.createColorStateList(false);
            exchangeButton.setBackgroundTintList(list);
            micButton.setBackgroundTintList(list);
            dictButton.setBackgroundColor(MyApp.vibrantColor);
            progressBar.setIndeterminateTintList(list);
        }, 2000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 comes from the speech recognizer, whose first and best-ranked phrase fills the
        // input and is translated at once.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            List<String> thingsYouSaid =
                    data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (thingsYouSaid != null) {
                String say = thingsYouSaid.get(0);
                fromInput.setText(say);
                translate(say);
            } else {
                toText.setTextColor(context.getColor(R.color.red_a200));
                toText.setText("语音识别失败！");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 comes from the language picker: result code 0 sets the source and 1 sets the
        // target, with the code in the lan extra and the display name in choose; other codes
        // change nothing.
        if (requestCode == 1 && data != null) {
            String name = data.getStringExtra("choose");
            switch (resultCode) {
                case 0:
                    sourceLang = data.getStringExtra("lan");
                    langFromView.setText(name);
                    break;
                case 1:
                    targetLang = data.getStringExtra("lan");
                    langToView.setText(name);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A NavActivity host gets a callback that fills the input with the passed text and
        // translates it, the same path spoken input takes.
        if (context instanceof com.norvolix.knowledgeAll.NavActivity) ((com.norvolix.knowledgeAll.NavActivity) context).setOnTranslateListener(url -> { fromInput.setText(url); translate(url); });
    }

    @Override
    public void onClick(View v) {
        // Only the dictionary button, the two labels, the exchange button and the mic button are
        // given this listener, so the default branch handles the two language labels.
        switch (v.getId()) {
            case R.id.btn_smallDic:
                Intent intent = new Intent(context, Dict.class);
                startActivity(intent,
                        ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
                break;
            case R.id.exchange_lan:
                swapLanguages();
                break;
            case R.id.mp:
                if (micMode) {
                    startVoiceInput();
                } else {
                    // In tick mode the button submits by sending IME_ACTION_DONE to the input,
                    // which reaches onEditorAction and starts a translation.
                    fromInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
                break;
            default:
                Intent picker = new Intent(context, Trans_pick.class);
                // The ids are compared with the current references, which swapLanguages exchanges,
                // so after a swap a label's role follows its new position; the picker gets request
                // false for source and true for target.
                if (v.getId() == langFromView.getId()) {
                    picker.putExtra("request", false);
                }
                if (v.getId() == langToView.getId()) {
                    picker.putExtra("request", true);
                }
                startActivityForResult(picker, 1,
                        ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_translate, container, false);
        exchangeButton = rootView.findViewById(R.id.exchange_lan);
        langFromView = rootView.findViewById(R.id.lan_from);
        langToView = rootView.findViewById(R.id.lan_to);
        progressBar = rootView.findViewById(R.id.progressBar);
        toText = rootView.findViewById(R.id.to);
        micButton = rootView.findViewById(R.id.mp);
        fromInput = rootView.findViewById(R.id.from);
        dictButton = rootView.findViewById(R.id.btn_smallDic);
        dictButton.setOnClickListener(this);
        langFromView.setOnClickListener(this);
        langToView.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        progressBar.setVisibility(View.INVISIBLE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        inviteUnlocked = preferences.getBoolean("invite", false);
        // 获取翻译功能开启度
        if (!preferences.getBoolean("is_translate", true)) {
            translateEnabled = false;
        }
        // 随机选择百度翻译ID
        if (Math.round(Math.random()) == 0) {
            translator = new BaiduTranslator("YOUR_BAIDU_APP_ID_1", "YOUR_BAIDU_SECRET_KEY_1");
        } else {
            translator = new BaiduTranslator("YOUR_BAIDU_APP_ID_2", "YOUR_BAIDU_SECRET_KEY_2");
        }
        // Tapping the input puts the mic button into submit mode before any text is entered.
        fromInput.setOnClickListener(v -> {
            micButton.setImageResource(R.drawable.ic_tick);
            micMode = false;
        });
        fromInput.setOnEditorActionListener(this);
        // Only shows a notice; no control is disabled here.
        if (!MyApp.isNetworkConnected) {
            toText.setText("网络GoneWithWind~");
            toText.setTextColor(context.getColor(R.color.red_a200));
        }
        return rootView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action switches to tick mode, but only IME_ACTION_DONE hides the keyboard,
        // clears focus and translates.
        micButton.setImageResource(R.drawable.ic_tick);
        micMode = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager inputManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                // requireNonNull throws if the activity has no focused view at this moment.
                inputManager.hideSoftInputFromWindow(Objects.requireNonNull(requireActivity().getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            fromInput.clearFocus();
            translate(String.valueOf(fromInput.getText()));
        }
        // Returning true consumes every action, not only DONE.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // 字节数与字符数相等时视为单字节（英文）文本
    public final boolean isSingleByte(String s) {
        // Uses the default charset, so under UTF-8 "abc" is 3 bytes for 3 chars (true), "你好" is 6
        // bytes for 2 chars (false), and mixed "a你" is false.
        int byteSize = s.getBytes().length;
        return byteSize == s.length();
    }

    public final void startVoiceInput() {
        displaySpeechRecognizer();
    }

    /**
     * Each check only toasts on failure, in this order: the 40-byte cap, script against source
     * language, identical languages, then the disabled switch. Only text that passes all of them
     * reaches the worker thread.
     */
    public final void translate(final String text) {
        // The cap counts bytes, not characters: under UTF-8, 14 Chinese characters are 42 bytes
        // and are refused, while 40 ASCII letters pass.
        if (text.getBytes().length > 40 && !inviteUnlocked) {
            MyApp.toast(context, "您还不能使用超长字符");
        } else {
            if (sourceLang.equals("en") && !isSingleByte(text)) {
                MyApp.toast(context, "您输入的是英文吗？");
                return;
            }
            // Any all-single-byte text is refused for zh, including digits alone; an empty string
            // is 0 bytes for 0 chars and is refused here too.
            if (sourceLang.equals("zh") && isSingleByte(text)) {
                MyApp.toast(context, "您输入的是中文吗？");
                return;
            }
            if (sourceLang.equals(targetLang)) {
                MyApp.toast(context, "转换前后语言不能相同！");
                return;
            }
            if (!translateEnabled) {
                MyApp.toast(context, "您的翻译功能已被禁用！", true);
            } else {
                // The bar is hidden again only in the main-thread post at the end of run.
                progressBar.setVisibility(View.VISIBLE);
                new Thread() {
                    @Override
                    public void run() {
                        // A null response takes the network-error branch below.
                        resultText = translator.translate(text, sourceLang, targetLang);
                        if (resultText != null) {
                            // A response with an "error_code" key counts as failure; otherwise the
                            // translation is read from the "trans_result" and "dst" keys.
                            if (!resultText.contains("\"error_code\"")) {
                                // Only the first trans_result entry's dst is kept, e.g.
                                // {"trans_result":[{"src":"你好","dst":"Hello"}]} yields Hello.
                                JSONObject response = (JSONObject) JSON.parse(resultText);
                                JSONObject first = response.getJSONArray("trans_result").getJSONObject(0);
                                resultText = first.getString("dst");
                                MyApp.tellMe("翻译模块 from=" + text + " to=" + resultText, context);
                                resultFailed = false;
                            } else {
                                resultFailed = true;
                                // These checks run in sequence on the same variable; once a code
                                // matches, resultText becomes a short message with no digits, so
                                // later checks cannot match. A code in none of the lists leaves
                                // the raw response to be displayed.
                                if (resultText.contains("54000")) {
                                    resultText = "输入为空!";
                                }
                                if (resultText.contains("52002") || resultText.contains("52001") || resultText.contains("54003")) {
                                    resultText = "请重试!";
                                }
                                if (resultText.contains("58002") || resultText.contains("90107") || resultText.contains("52003")
                                        || resultText.contains("54001") || resultText.contains("54004") || resultText.contains("58001")) {
                                    resultText = "请尝试更新程序或联系开发者，给您带来的不便尽请谅解!";
                                }
                            }
                        } else {
                            resultFailed = true;
                            resultText = "请检查网络连接!";
                        }
                        // View changes must happen on the main thread, so the result display and
                        // the return to mic mode are posted there.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            micMode = true;
                            micButton.setImageResource(R.drawable.ic_microphone);
                            progressBar.setVisibility(View.INVISIBLE);
                            // Every error message set above ends with '!', so the color depends on
                            // that character alone; any text containing '!', a translation
                            // included, is shown in red.
                            if (!resultText.contains("!")) {
                                toText.setTextColor(context.getColor(R.color.white));
                            } else {
                                toText.setTextColor(context.getColor(R.color.red_a200));
                            }
                            toText.setText(resultText);
                        });
                    }
                }.start();
            }
        }
    }
}
