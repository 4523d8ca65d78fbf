/*
 * Fetches the notification page with jsoup and sorts its text into public paragraphs, headings and
 * the current user's personal messages. It then sets a status code by comparing the newest entries
 * with the last ones stored in the default preferences. The class is Parcelable so an instance can
 * pass between activities without a second fetch. The Notification screen reads it and writes back
 * the newest entries it has shown.
 */
package com.norvolix.knowledgeAll.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.preference.PreferenceManager;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SyncNotification implements Parcelable {

    // 1: new personal message, 2: new public notice, 3: no notices, 4: no content loaded
    public int[] status = new int[1];
    /**
     * Each list holds element text in page order, so the last entry is the newest.
     */
    public List<String> publicParagraphs, headings, personalList;

    public int[] fetchStatus() {
        return status;
    }

    public List<String> getHeadings() {
        return headings;
    }

    public List<String> getPublicParagraphs() {
        return publicParagraphs;
    }

    public List<String> getPersonalList() {
        return personalList;
    }

    public static final Creator<SyncNotification> CREATOR = new Creator<SyncNotification>() {
        @Override
        public SyncNotification createFromParcel(Parcel in) {
            return new SyncNotification(in);
        }

        @Override
        public SyncNotification[] newArray(int size) {
            return new SyncNotification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor: public, headings,
     * personal, then status.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(publicParagraphs);
        dest.writeStringList(headings);
        dest.writeStringList(personalList);
        dest.writeIntArray(status);
    }

    public SyncNotification(Parcel in) {
        publicParagraphs = in.createStringArrayList();
        headings = in.createStringArrayList();
        personalList = in.createStringArrayList();
        status = in.createIntArray();
    }

    /**
     * Blocks on a network request with a five-second timeout and throws IOException on failure, so
     * it must not run on the main thread.
     */
    public SyncNotification(Context context) throws IOException {
        Connection connection = Jsoup.connect("https://app-host.example/app/notification/");
        connection.timeout(5000);
        connection.ignoreContentType(true);
        Document document = connection.get();

        Elements elements, personalElements;
        elements = document.getElementsByClass("content");
        publicParagraphs = elements.select("p").eachText();
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        String id = shared.getString("id", "user");
        // Personal messages are the elements whose class equals the stored "id" preference, or
        // "user" when none is saved.
        personalElements = document.getElementsByClass(id);
        personalList = new ArrayList<>();
        if (personalElements != null) personalList = personalElements.eachText();
        headings = elements.select("h4").eachText();
        if (publicParagraphs != null) {
            // For example, a newest personal entry "B" against a stored last_person of "A" gives
            // status 1; if it equals "A" or is empty, status stays 0 and the public check runs.
            if (personalList.size() > 0) {
                boolean newPersonal = !personalList.get(personalList.size() - 1).equals(
                        shared.getString("last_person", "121212"));
                newPersonal = newPersonal && !personalList.get(personalList.size() - 1).equals("");
                if (newPersonal)
                    status[0] = 1;
            }
            // a personal message already seen leaves the public notices to be checked
            if (status[0] == 0 && publicParagraphs.size() > 0) {
                // Public notices count only when no new personal message was found. A newest
                // paragraph that differs from last_public and is not empty gives 2; otherwise
                // status stays 0.
                if (!publicParagraphs.get(publicParagraphs.size() - 1).equals(
                        shared.getString("last_public",
                        "121212")) && !publicParagraphs.get(publicParagraphs.size() - 1).equals(""))
                    status[0] = 2;
            } else if (personalList.isEmpty()) {
                // This branch is reached when status is already 1 or there are no public
                // paragraphs. Status becomes 3 only when the personal list is empty as well.
                status[0] = 3;
            }
        } else {
            status[0] = 4;
        }
    }
}
