/*
 * Fetches one page of composition search results from a URL, holds them as parallel lists for C_p
 * to display, and carries them between activities as a Parcelable. The URL constructor does the
 * network request and parsing itself, so it blocks and must not run on the main thread. The Parcel
 * constructor and writeToParcel move the same six fields in the same order.
 */
package com.norvolix.knowledgeAll.hanyu;

import android.os.Parcel;
import android.os.Parcelable;

import app.ui.helper.HttpUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Cparse implements Parcelable {
    public String title;
    public String url;
    public List<String> sids = new ArrayList<>();
    public List<String> titles = new ArrayList<>();
    public List<String> counts = new ArrayList<>();
    public List<String> contents = new ArrayList<>();
    public static final Creator<Cparse> CREATOR = new Creator<Cparse>() {
        @Override
        public Cparse createFromParcel(Parcel in) {
            return new Cparse(in);
        }

        @Override
        public Cparse[] newArray(int size) {
            return new Cparse[size];
        }
    };

    public  List<String> getCounts() {
        return counts;
    }

    public List<String> getContents() {
        return contents;
    }

    public List<String> getSids() {
        return sids;
    }

    public List<String> getTitles() {
        return titles;
    }

    public String getTitle() {
        return title;
    }

    public Cparse(String url) {
        this.url = url;
        JSONObject data = JSON.parseObject(HttpUtils.request(url, null, null));
        // Reads the page title from "data" and one entry for each element of "data.list".
        data = data.getJSONObject("data");
        title = data.getString("title");
        JSONArray list = data.getJSONArray("list");
        if (list.size() > 0)
            for (int i = 0; i < list.size(); i++) {
                JSONObject item = list.getJSONObject(i);
                // All four lists get the same index i, which keeps one result's title, count,
                // content and sid aligned.
                titles.add(i, item.getString("title"));
                counts.add(i, item.getString("count"));
                contents.add(i, item.getString("content"));
                sids.add(i, item.getString("sid"));
            }
    }

    public Cparse(Parcel in) {
        // Read order must mirror writeToParcel exactly: url, sids, titles, counts, contents,
        // title. Swapping any two would load fields into the wrong slots.
        url = in.readString();
        sids = in.createStringArrayList();
        titles = in.createStringArrayList();
        counts = in.createStringArrayList();
        contents = in.createStringArrayList();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeStringList(sids);
        dest.writeStringList(titles);
        dest.writeStringList(counts);
        dest.writeStringList(contents);
        dest.writeString(title);
    }
}
