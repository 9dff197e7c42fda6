package net.talvolio.bacopa.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;

import java.net.URI;
import java.util.regex.Matcher;

/**
 * Every server call goes through the one client here. When the system property "bacopa.server"
 * is set (for example http://127.0.0.1:18080), the scheme, host and port of each http(s) URL are
 * replaced by it (file and asset URLs stay); unset, URLs are used as written.
 */
public class HttpUtils {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.get(url(url), params, handler);
    }

    public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(url(url), params, handler);
    }

    public static String url(String url) {
        String server = System.getProperty("bacopa.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        return url.replaceFirst("^https?://[^/?#]*",
                Matcher.quoteReplacement(server.replaceAll("/+$", "")));
    }

    /**
     * A qiniu upload manager whose upload host is the server setting when it is set.
     */
    public static UploadManager newUploadManager() {
        String server = System.getProperty("bacopa.server");
        if (server == null || server.length() == 0) {
            return new UploadManager();
        }
        URI uri = URI.create(server);
        String host = uri.getHost();
        return new UploadManager(new Configuration.Builder()
                .zone(new Zone(host, host, host, host))
                .upPort(uri.getPort() < 0 ? 80 : uri.getPort())
                .build());
    }
}
