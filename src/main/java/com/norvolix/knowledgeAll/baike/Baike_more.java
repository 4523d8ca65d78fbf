/*
 * Shows a parsed article on a watch: title, summary, basic info, and sections, plus a drawer
 * catalog that jumps between them. The ArticleContent comes through MyApp.bParse, and the activity
 * finishes at once without it. A background thread installs listeners and builds the views,
 * handing each view change to the UI thread. Once layout has settled, buildCatalog records where
 * each titled block sits and fills the drawer. Scrolling the catalog scrolls the article to the
 * centred title, and opening the drawer moves the catalog to the block in view. If rendering a
 * section throws IndexOutOfBoundsException, the page is fetched again and a fresh Baike_more is
 * started.
 */
package com.norvolix.knowledgeAll.baike;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.text.Html;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.support.ClickableLinks;
import app.support.adapter.BaikeMoreAdapter;
import app.baike.ArticleContent;
import app.ui.helper.TextSelectionHelper;
import app.ui.helper.ScaleOnScrollTransformer;
import app.ui.helper.DeviceUtils;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class Baike_more extends WearableActivity {
    /**
     * scrollTarget is the article scroll position plus 100, set when the drawer opens.
     */
    public int screenWidth, scrollTarget;
    public LinearLayout basicLine, summaryLine, contentLine, drawerLine;
    public TextView basicText, summaryText;
    public WearableRecyclerView drawerCatalog;
    /**
     * viewIds holds one generated id per section, in section order; offsets holds one window y per
     * catalog title, in the same order as titles before padding.
     */
    public List<Integer> viewIds=new ArrayList<>(), offsets=new ArrayList<>();
    public List<String> titles = new ArrayList<>();
    public DrawerLayout drawer;
    public ScrollView scrollView;
    public ProgressBar progressBar;
    public ArticleContent parsed;

    /**
     * Called from the one-shot layout listener set up in onCreate.
     */
    public static void rebuildCatalog(Baike_more baike_more) {
        baike_more.buildCatalog();
    }

    public final void buildCatalog(){
        int[] location = {0, 0};
        if(summaryText != null){
            summaryText.getLocationInWindow(location);
            // Summary and basic offsets are taken 150 px above the view. For example, a summary at
            // window y 400 gives 250, and the catalog later scrolls to 250 - 100 = 150.
            offsets.add(offsets.size(), location[1]-150);
        }
        if(basicText != null){
            basicText.getLocationInWindow(location);
            offsets.add(offsets.size(), location[1]-150);
        }
        for(int i=0;i<viewIds.size();i+=1)
            if(i%2 == 0) {
                findViewById(viewIds.get(i)).getLocationInWindow(location);
                offsets.add(offsets.size(), location[1]);
            }
        // four empty entries on each side let the first and last titles reach the middle of the catalog
        titles.add(0, null);
        titles.add(0, null);
        titles.add(0, null);
        titles.add(0, null);
        titles.add(titles.size(), null);
        titles.add(titles.size(), null);
        titles.add(titles.size(), null);
        titles.add(titles.size(), null);
        var adapter = new BaikeMoreAdapter(this, titles);
        // buildCatalog runs on the UI thread, where runOnUiThread does the view work at once.
        runOnUiThread(() -> {
            // Appends a blank 10 by 200 px view after the last section, giving the article extra
            // room to scroll past it.
            contentLine.addView(new View(this), 10, 200);
            drawerCatalog.setAdapter(adapter);
            drawerCatalog.setLayoutManager(new WearableLinearLayoutManager(this, new ScaleOnScrollTransformer()));
            findViewById(R.id.baike_waiting).setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_baike_more);
        progressBar = findViewById(R.id.progressBar5);
        basicLine = findViewById(R.id.line_more_basic);
        summaryLine = findViewById(R.id.line_more_summary);
        drawerLine = findViewById(R.id.more_drawer_line);
        scrollView = findViewById(R.id.sv_baike_more);
        drawerCatalog = findViewById(R.id.recycle_drawer_cata);
        drawer = findViewById(R.id.more_drawer);
        screenWidth = DeviceUtils.getScreenWidth(this);
        contentLine = findViewById(R.id.line_more_content);
        // The handed-over article is cleared right away, so a later launch without a new one
        // finishes instead of showing stale content.
        parsed = MyApp.bParse;
        String link = getIntent().getStringExtra("doc");
        if(parsed != null){
            MyApp.bParse = null;
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {

                    });
                    // scroll the article to the section whose title sits in the middle of the catalog
                    drawerCatalog.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                        // titles holds four null pads at each end, so this is the count of real
                        // titles.
                        int limit = titles.size()-8;
                        int[] result = {0, 0};
                        // Half the screen width is used for both x and y, probing the point (w/2,
                        // w/2) in the catalog.
                        float center = screenWidth >> 1;
                        View view = drawerCatalog.findChildViewUnder(center, center);
                        if(view != null){
                            // Subtracting the four leading pads turns an adapter position into a
                            // title index. For example, position 5 gives index 1, offsets[1]. Pads
                            // fall outside 0..limit-1 and are ignored.
                            result[0] = (drawerCatalog.getChildAdapterPosition(view))-4;
                            if(result[0]<limit && result[0]>=0) scrollView.smoothScrollTo(0, offsets.get(result[0])-100);
                        }
                    });
                    drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
                        @Override
                        public void onDrawerStateChanged(int newState) {

                        }

                        @Override
                        public void onDrawerSlide(View drawer, float slideOffset) {
                            // The drawer line follows the slide. At offset 0 it sits at x =
                            // screenWidth, just off the right edge, and when fully open it sits at
                            // screenWidth minus the drawer width.
                            drawerLine.setX(screenWidth-slideOffset*drawer.getWidth());
                        }

                        @Override
                        public void onDrawerOpened(View drawer) {
                            scrollTarget = scrollView.getScrollY()+100;
                            int result=0;
                            // Finds the last block whose offset lies above scrollTarget, or 0 if
                            // none does. For example, with offsets 250, 900, 1600 and scrollY
                            // 1000, the target is 1100 and the result is 1.
                            for (int i = 0; i < offsets.size(); i++) {
                                if(scrollTarget <= offsets.get(i)) break;
                                result = i;
                            }
                            drawerCatalog.smoothScrollToPosition(result+2);
                            drawerCatalog.scrollBy(0, screenWidth/2);
                        }

                        @Override
                        public void onDrawerClosed(View drawerView) {

                        }
                    });
                    if(parsed != null){
                       List<String> sections = parsed.getSections();
                       String info = parsed.getInfo();
                       String summary = parsed.getSummary();
                       String title = parsed.getTitle();
                       if(title != null){
                           runOnUiThread(()->{
                               TextView text = findViewById(R.id.more_title);
                               text.setTextColor(getColor(R.color.white));
                               text.setBackgroundColor(MyApp.vibrantColor);
                               text.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
                               new ClickableLinks(Baike_more.this, text, getString(R.string.baikeURL), 1);
                           });
                       }
                       if(summary != null){
                           // Added at the front so the summary precedes basic info and the
                           // sections, the same order in which buildCatalog records offsets.
                           titles.add(0, "概要");
                           runOnUiThread(()->{
                               summaryLine.setVisibility(View.VISIBLE);
                               summaryText = findViewById(R.id.more_summary_c);
                               summaryText.setText(Html.fromHtml(summary, Html.FROM_HTML_MODE_LEGACY));
                               summaryText.setTextColor(getColor(R.color.black));
                               new ClickableLinks(Baike_more.this, summaryText, getString(R.string.baikeURL), 1);
                           });
                       }
                       if(info != null){
                           // Appended before any section title is added, so it follows the summary
                           // and precedes the sections, matching the offsets order.
                           titles.add(titles.size(), "基础信息");
                           runOnUiThread(()->{
                               basicLine.setVisibility(View.VISIBLE);
                               basicText = findViewById(R.id.more_basic_c);
                               basicText.setTextColor(getColor(R.color.black));
                               basicText.setText(Html.fromHtml(info, Html.FROM_HTML_MODE_LEGACY));
                               new ClickableLinks(Baike_more.this, basicText, getString(R.string.baikeURL), 1);
                           });
                       }
                       if(sections.size()>0){
                           runOnUiThread(() -> contentLine.setVisibility(View.VISIBLE));
                           for (int i = 0; i < sections.size(); i++) {
                               String text = sections.get(i);
                               HtmlTextView htmlTextView = new HtmlTextView(Baike_more.this);
                               htmlTextView.setTextColor(getColor(R.color.black));
                               // Even-indexed sections also become catalog titles, using their
                               // plain text with the HTML stripped by Jsoup.
                               if(i%2 == 0){
                                   titles.add(titles.size(), Jsoup.parse(text).text());
                               }
                               int id = View.generateViewId();
                               // i always equals the list size here, so this appends.
                               viewIds.add(i, id);
                               var imageGetter = new Html.ImageGetter() {
                                   @Override
                                   public Drawable getDrawable(String source) {
                                       // An empty LevelListDrawable is returned at once and filled
                                       // later, when Glide delivers the bitmap.
                                       LevelListDrawable drawable = new LevelListDrawable();
                                       int width = DeviceUtils.getScreenWidth(Baike_more.this);
                                       double px = DeviceUtils.dpToPx(Baike_more.this, 40.0F);
                                       final double imageWidth = width - px;
                                       RequestBuilder<Bitmap> builder = Glide.with(Baike_more.this).asBitmap();
                                       builder.load(source);
                                       builder.placeholder(R.drawable.logo_no_line).into(new SimpleTarget<Bitmap>() {
                                           @Override
                                           public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                               drawable.addLevel(1, 1, new BitmapDrawable(resource));
                                               // The image is scaled to the screen width minus 40
                                               // dp, keeping its aspect ratio. For example, a 600 x
                                               // 400 bitmap with a 280 px target width gets bounds
                                               // 280 x 186.
                                               double ratio = (double) resource.getHeight()/(double) resource.getWidth();
                                               drawable.setBounds(0, 0,(int) (imageWidth), (int) (ratio*imageWidth));
                                               drawable.setLevel(1);
                                               htmlTextView.invalidate();
                                               // Setting the same text again makes the view lay out
                                               // again with the new drawable bounds.
                                               htmlTextView.setText(htmlTextView.getText());
                                           }
                                       });
                                       return drawable;
                                   }
                               };
                               try {
                                   htmlTextView.setBackgroundColor(getColor(R.color.white));
                                   htmlTextView.setHtml(text, imageGetter);
                                   htmlTextView.setTextIsSelectable(true);
                                   new TextSelectionHelper(htmlTextView);
                                   htmlTextView.setId(id);
                                   new ClickableLinks(Baike_more.this, htmlTextView, getString(R.string.baikeURL), 1);
                                   // The view is built on this thread but added on the UI thread.
                                   // Posts run in order, so sections appear in section order.
                                   contentLine.post(()->{
                                       contentLine.addView(htmlTextView);
                                   });
                               }catch (IndexOutOfBoundsException e){
                                   runOnUiThread(()->MyApp.toast(Baike_more.this, "请稍后"));
                                   try {
                                       if(link != null){
                                           parsed = new ArticleContent(Jsoup.connect(link).get(), true);
                                           Intent intent = new Intent(Baike_more.this, Baike_more.class);
                                           MyApp.bParse = parsed;
                                           startActivity(intent);
                                           finish();
                                       }
                                   } catch (IOException ex) {
                                       // If the second fetch fails, the activity simply closes.
                                       finish();
                                   }
                                   return;
                               }
                           }
                       }
                       // The catalog reads window positions, so it is built on the UI thread after
                       // the next layout, once the views posted above are added and laid out.
                       contentLine.post(() -> {
                           contentLine.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                               @Override
                               public void onGlobalLayout() {
                                   // The listener is removed first so the catalog is built once; a
                                   // second run would append offsets and null pads again.
                                   contentLine.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                   rebuildCatalog(Baike_more.this);
                               }
                           });
                           contentLine.requestLayout();
                       });
                    }
                }
            }.start();
            // Ambient mode is only enabled when there is an article to show.
            setAmbientEnabled();
        }else finish();
    }
}
