/*
 * Shows an idiom's parsed details sent as a PoemDetail under send. onCreate copies each part into
 * a string field, and onStart puts each field onto its view. The title comes from the title extra.
 * star() marks the idiom and sets result 54321 with a shortened basic meaning, which HanyuFragment
 * saves when this screen was opened under request code 12345. When the book extra is set, the star
 * button is hidden.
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

public class Idiom extends WearableActivity {

    public TextView titleView;
    public TextView basicMeanView;
    public TextView detailMeanView;
    public TextView synonymView;
    public TextView antonymView;
    public TextView sourceView;
    public TextView exampleView;
    public TextView storyView;
    public TextView jielongView;
    public ImageButton starButton;

    /**
     * Each field starts empty, so onStart shows blanks when the send extra is missing.
     */
    public String detailMean = "";
    public String basicMean = "";
    public String synonym = "";
    public String antonym = "";
    public String source = "";
    public String example = "";
    public String story = "";
    public String jielong = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_hanyu_idiom);
        titleView = findViewById(R.id.idiom_title);
        basicMeanView = findViewById(R.id.idiom_basic_mean);
        detailMeanView = findViewById(R.id.idiom_detail_mean);
        synonymView = findViewById(R.id.idiom_sy_content);
        antonymView = findViewById(R.id.idiom_an_content);
        sourceView = findViewById(R.id.idiom_from_content);
        exampleView = findViewById(R.id.idiom_example_content);
        storyView = findViewById(R.id.idiom_story_content);
        jielongView = findViewById(R.id.idiom_jielong_content);
        Intent intent = getIntent();
        PoemDetail detail = (PoemDetail) intent.getSerializableExtra("send");
        titleView.setText(intent.getStringExtra("title"));
        if (detail != null) {
            detailMean = detail.getDetailMean();
            basicMean = detail.getBasicMean();
            synonym = detail.getSynonym();
            antonym = detail.getAntonym();
            source = detail.getSource();
            example = detail.getExample();
            story = detail.getStory();
            jielong = detail.getWordChain();
        }
        starButton = findViewById(R.id.imageButton2);
        // The book extra hides starring, since a bookmarked idiom opened under 1234 has no save
        // path.
        if ( intent.getBooleanExtra("book",false)) {
            starButton.setVisibility(View.INVISIBLE);
        }
        setAmbientEnabled();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs each time the screen returns to the foreground and shows the current field
        // values.
        basicMeanView.setText(basicMean);
        detailMeanView.setText(detailMean);
        synonymView.setText(synonym);
        antonymView.setText(antonym);
        sourceView.setText(source);
        exampleView.setText(example);
        storyView.setText(story);
        jielongView.setText(jielong);
    }

    /**
     * Sets the result without finishing, so it is delivered whenever the user leaves the screen.
     * basicMean itself is overwritten with the shortened text.
     */
    public void star(View v){
        starButton.setImageDrawable(getDrawable(R.drawable.ic_star2));
        Intent intent = new Intent();
        // Example: a 14-character meaning becomes its first 10 characters plus "...", and one of
        // 10 or fewer characters is kept whole.
        if (basicMean.length()>10){
            basicMean = basicMean.substring(0,10)+"...";
        }
        intent.putExtra("summary",basicMean);
        setResult(54321,intent);
    }
}
