/*
 * Builds signed request parameters for a remote translation endpoint and returns the raw response;
 * translate rebuilds them on each call, so every request gets a fresh time-based salt and
 * signature.
 */
package translate.baidu;

import app.ui.helper.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class BaiduTranslator {

    public String appId;
    public String secretKey;

    public BaiduTranslator(String id, String key) {
        this.appId = id;
        this.secretKey = key;
    }

    public final Map<String, String> buildParams(String query, String from, String to) {
        Map<String, String> params = new HashMap<>();
        params.put("q", query);
        params.put("from", from);
        params.put("to", to);
        params.put("appid", this.appId);
        String salt = String.valueOf(System.currentTimeMillis());
        params.put("salt", salt);
        // The signature is the MD5 hex of appId, query, salt and secretKey joined with no
        // separators; e.g. appId "a", query "hi", salt "7", key "k" hash "ahi7k".
        String src = appId + query + salt + secretKey;
        params.put("sign", Md5Util.md5(src));
        return params;
    }

    public String translate(String query, String from, String to) {
        return HttpUtils.request(
                "https://fanyi-api.baidu.com/api/trans/vip/translate",
                buildParams(query, from, to),
                null
        );
    }

}
