/*
 * Static helpers for plain GET requests that return the response body as one string. get delegates
 * to request, which appends URL-encoded query parameters through buildUrl and urlEncode, connects
 * with a 10 second connect timeout, reads the body and then closes the reader, stream and
 * connection through closeQuietly and disconnect. Failures are printed and reported as a null
 * result rather than thrown.
 */
package app.ui.helper;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpUtils {
    /**
     * Accepts null and prints any IOException, so cleanup in finally blocks cannot throw.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //创建一个信任所有证书的trustManager
    public static TrustManager trustAllManager = new X509TrustManager() {
        @SuppressLint("TrustAllX509TrustManager")
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @SuppressLint("TrustAllX509TrustManager")
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };

    /**
     * 对url中字符进行编码
     *
     * @param s ：需要编码的字符串
     * @return ：返回编码后的字符串
     */
    public static String urlEncode(String s) {
        // Null becomes an empty string; other text is form-encoded in UTF-8, so a space becomes
        // '+' and '&' becomes %26.
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * get 无cookie
     *
     * @param url    请求的url
     * @return ：返回请求到的内容
     */
    public static String get(String url) {
        return request(url, null, null);
    }

    /**
     * 请求数据
     *
     * @param param  参数Map，未编码
     * @return ：返回的页面
     */
    public static String request(String url, Map<String, String> param, String cookie) {
        String result;
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedReader br = null;

        try {
            // The TLS context uses the platform default key and trust managers and is set only on
            // this connection when the URL is https.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);

            url = buildUrl(url, param);

            URL linkUrl = new URL(url);
            conn = (HttpURLConnection) linkUrl.openConnection();

            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
                // The cookie header is sent only on https connections; plain http requests go out
                // without it.
                if (cookie != null) {
                    conn.setRequestProperty("cookie", cookie);
                }
            }

            conn.setConnectTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            // A non-200 status is only logged; for 4xx and 5xx statuses getInputStream then
            // throws, which ends in the catch and a null result.
            if (code != HttpURLConnection.HTTP_OK) {
                System.out.println("Http错误码：" + code);
            }
            is = conn.getInputStream();
            br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks and the lines are joined with nothing between them, so a
            // body "a\nb" comes back as "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (IOException | KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(br);
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }


    public static String buildUrl(String url, Map<String, String> params) {
        if (params == null) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        if (url.contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }

        // Counts the pairs written so far, so '&' goes only between pairs.
        int i = 0;
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (value == null) {
                continue;
            }
            if (i != 0) {
                builder.append('&');
            }

            builder.append(key);
            builder.append('=');
            builder.append(urlEncode(value));
            i++;
        }
        return builder.toString();
    }
}
