package app.ui.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

/**
 * The day's fortune of one sign (0 = 白羊座 ... 11 = 双鱼座, XiaoSong's order) from the app's AI
 * backend, which answers {"sign","date","fortune"}.
 */
public class FortuneFetcher {
    public final int sign;

    public FortuneFetcher(int sign) {
        this.sign = sign;
    }

    /**
     * A blocking request, so it runs off the main thread. Null when the server cannot be reached
     * or sends no fortune.
     */
    public String fetchFortune() {
        String response = HttpUtils.request("https://ai-query.example/app/query/fortune/?sign=" + sign, null, null);
        if (response == null) {
            return null;
        }
        try {
            return JSON.parseObject(response).getString("fortune");
        } catch (JSONException e) {
            return null;
        }
    }
}
