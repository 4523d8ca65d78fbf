/*
 * Collects a keyword plus optional grade and genre choices for a composition search, then fetches
 * the first result page and opens C_p with it. Radio-group listeners write the chosen labels into
 * grade and category, and onSearch reads them together with the keyword. searchState makes an
 * empty keyword need a second press. A scroll listener shrinks or restores the floating action
 * button.
 */
package com.norvolix.knowledgeAll.hanyu;

import android.content.Intent;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import app.ui.helper.HttpUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

public class Composition extends FragmentActivity {

    public RadioGroup gradeGroup, categoryGroup;
    public EditText searchInput;
    public FloatingActionButton fab;
    public ScrollView scrollView;
    /**
     * Both stay empty until a radio button is chosen. They are then sent URL-encoded in the query.
     */
    public String grade = "", category = "";
    /**
     * 0 means no empty search has been asked for yet; 1 means the user was warned and the next
     * press searches even without a keyword.
     */
    public int searchState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_composition);
        scrollView = findViewById(R.id.scroll_com);
        searchInput = findViewById(R.id.editText2);
        fab = findViewById(R.id.fab_com);
        fab.setBackgroundTintList(MyApp.createColorStateList(false));
        gradeGroup = findViewById(R.id.Grade);
        categoryGroup = findViewById(R.id.Ticai);
        // Hides the button while scrolling down through this range and shows it again when scrolling up
        scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY)-> {
            // Only scroll positions in (200, 315] act. Moving from 250 to 260 hides the button and
            // moving from 260 to 250 shows it; a jump that lands outside the range leaves its
            // scale as it was.
            if (200 < scrollY && scrollY <= 315) {
                if (scrollY - oldScrollY > 0) {
                    ViewPropertyAnimatorCompat hide = ViewCompat.animate(fab);
                    hide.scaleX(0.0f);
                    hide.scaleY(0.0f);
                    hide.start();
                } else {
                    ViewPropertyAnimatorCompat show = ViewCompat.animate(fab);
                    show.scaleX(1.0F);
                    show.scaleY(1.0F);
                    show.start();
                }
            }
        });
        // Ids not listed here leave the previous grade in place.
        gradeGroup.setOnCheckedChangeListener((gradeGroup,gradeId)-> {
                switch (gradeId) {
                    case R.id.grade_p:
                        grade = "小学";
                        break;
                    case R.id.grade_m:
                        grade = "初中";
                        break;
                    case R.id.grade_h:
                        grade = "高中";
                        break;
                }
            }
        );
        categoryGroup.setOnCheckedChangeListener((categoryGroup,categoryId)-> {
                switch (categoryId) {

                    case R.id.rb_jixu:
                        category = "记叙文";
                        break;
                    case R.id.rb_yilun:
                        category = "议论文";
                        break;
                    case R.id.rb_shuxin:
                        category = "书信";
                        break;
                    case R.id.rb_duhougan:
                        category = "读后感";
                        break;
                    case R.id.rb_san:
                        category = "散文";
                        break;
                    case R.id.rb_shige:
                        category = "诗歌";
                        break;
                }
            }
        );
    }

    /**
     * Trace: an empty keyword with state 0 shows a toast and sets the state to 1; pressing again
     * searches with an empty keyword and resets it to 0. A non-empty keyword searches at once and
     * also resets the state.
     */
    public void onSearch(View view) {
        String keyword = searchInput.getText().toString();
        if (searchState == 1 || !keyword.equals("")) {
            searchState = 0;
            // The Cparse constructor makes a blocking network request, so it is built off the main
            // thread, and the activity is started from that thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // An empty grade or category is still sent, as an empty parameter.
                    String url = "https://hanyu.baidu.com/hanyu/ajax/composition_list?page=1&grade="
                            + HttpUtils.urlEncode(grade) + "&category=" + HttpUtils.urlEncode(category) + "&wd=" + HttpUtils.urlEncode(keyword);
                    Intent intent = new Intent(Composition.this, C_p.class);
                    intent.putExtra("c", new Cparse(url));
                    startActivity(intent);
                }
            }.start();
        } else if (searchState == 0) {
            MyApp.toast(this,"您还没有输入关键词！\n直接搜索请再按一次按钮");
            searchState = 1;
        }
    }
}
