// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): share() answers its listener later on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    private static final int ACTION_SHARE = 1;
    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Answers after the caller returns: onComplete when there is text or an image, else onError. */
    public void share(final ShareParams params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (params.hasContent()) {
                    HashMap<String, Object> res = new HashMap<String, Object>(params.values);
                    res.put("platform", name);
                    listener.onComplete(Platform.this, ACTION_SHARE, res);
                } else {
                    listener.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
                }
            }
        });
    }

    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }

        boolean hasContent() {
            return notEmpty(values.get("text")) || notEmpty(values.get("imageUrl"));
        }

        private static boolean notEmpty(Object o) {
            return o != null && o.toString().length() > 0;
        }
    }
}
