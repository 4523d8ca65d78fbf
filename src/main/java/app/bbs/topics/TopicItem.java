package app.bbs.topics;

import com.alibaba.fastjson.JSONObject;

/**
 * One row of a forum list (QList, BbsAdapter). The type picks the row: 1 a topic or answer
 * record, 3 the loading row, 5 the title header, 6 the footer. Only type 1 carries a record.
 */
public class TopicItem {
    private final JSONObject json;
    private final int type;

    public TopicItem(JSONObject json, int type) {
        this.json = json;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public JSONObject getJson() {
        return json;
    }
}
