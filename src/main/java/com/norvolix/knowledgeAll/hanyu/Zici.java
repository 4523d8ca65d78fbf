/*
 * Shows one character or word entry from a PoemDetail extra. onCreate copies the header, meanings,
 * compound words, synonyms, antonyms, riddle, encyclopedia and translation into string fields, and
 * onStart writes them into their views each time the activity starts. star returns a result with a
 * shortened basic meaning.
 */
package com.norvolix.knowledgeAll.hanyu;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.poem.PoemDetail;

import com.norvolix.knowledgeAll.R;

public class Zici extends WearableActivity {
    /**
     * Every section starts as the same placeholder and is replaced only when a PoemDetail arrives,
     * then by whatever its getters return.
     */
    public String head = "暂无", basicMeaning = "暂无", detailMeaning = "暂无", compoundWords = "暂无", synonym = "暂无", antonym = "暂无";
    public String riddle = "暂无", encyclopedia = "暂无", translation = "暂无";
    public TextView titleView, headView, basicMeaningView, detailMeaningView, compoundWordsView, synonymView, antonymView;
    public TextView riddleView, encyclopediaView, translationView;
    public ImageButton starButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_hanyu_zici);

        PoemDetail detail = (PoemDetail) getIntent().getSerializableExtra("send");

        titleView = findViewById(R.id.zici_title);
        // The title extra is shown as given, with no subtitle split or line wrapping.
        titleView.setText(getIntent().getStringExtra("title"));

        if(detail != null ) {

            head = detail.getHeader();
            basicMeaning = detail.getBasicMean();
            detailMeaning = detail.getDetailMean();
            compoundWords = detail.getIdiom();
            synonym = detail.getSynonym();
            antonym = detail.getAntonym();
            riddle = detail.getMiyu();
            encyclopedia = detail.getEncyclopedia();
            translation = detail.getTranslation();

        }
        headView = findViewById(R.id.zici_head_content);
        basicMeaningView = findViewById(R.id.zici_basic_mean);
        detailMeaningView = findViewById(R.id.zici_detail_mean);
        compoundWordsView = findViewById(R.id.zici_zuci_content);
        synonymView = findViewById(R.id.zici_sy_content);
        antonymView = findViewById(R.id.zici_na_content);
        riddleView = findViewById(R.id.zici_zimi_content);
        encyclopediaView = findViewById(R.id.zici_baike_content);
        translationView = findViewById(R.id.zici_trans_content);
        starButton = findViewById(R.id.imageButton2);

        boolean forStar = getIntent().getBooleanExtra("book", false);
        // When the book extra is true the star button is hidden but keeps its layout space.
        if (forStar) starButton.setVisibility(View.INVISIBLE);
        setAmbientEnabled();
    }
    @Override
    public void onStart() {
        super.onStart();
        headView.setText(head);
        basicMeaningView.setText(basicMeaning);
        detailMeaningView.setText(detailMeaning);
        compoundWordsView.setText(compoundWords);
        synonymView.setText(synonym);
        antonymView.setText(antonym);
        riddleView.setText(riddle);
        encyclopediaView.setText(encyclopedia);
        translationView.setText(translation);
    }
    /**
     * Sets result code 54321 with the basic meaning cut to 15 characters plus "..." when longer,
     * so a 20-character meaning becomes 18. The field is overwritten, so a later onStart shows the
     * cut text.
     */
    public void star (View view) {
        starButton.setImageDrawable(getDrawable(R.drawable.ic_star2));

        Intent intent = new Intent();
        if (basicMeaning.length() > 15) {
            basicMeaning = basicMeaning.substring(0, 15) + "...";
        }
        intent.putExtra("summary",  basicMeaning);
        setResult(54321, intent);
    }
}
