// Stand-in for the UMeng share SDK's PlatformConfig: keeps each platform's app keys, shares nothing.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    public static Map<SHARE_MEDIA, Platform> configs = new HashMap<SHARE_MEDIA, Platform>();

    static {
        configs.put(SHARE_MEDIA.QQ, new QQZone(SHARE_MEDIA.QQ));
        configs.put(SHARE_MEDIA.QZONE, new QQZone(SHARE_MEDIA.QZONE));
        configs.put(SHARE_MEDIA.WEIXIN, new Weixin(SHARE_MEDIA.WEIXIN));
        configs.put(SHARE_MEDIA.WEIXIN_CIRCLE, new Weixin(SHARE_MEDIA.WEIXIN_CIRCLE));
        configs.put(SHARE_MEDIA.SINA, new SinaWeibo());
    }

    public interface Platform {
        SHARE_MEDIA getName();

        boolean isConfigured();
    }

    public static class QQZone implements Platform {
        private final SHARE_MEDIA media;
        public String appId;
        public String appKey;

        public QQZone(SHARE_MEDIA media) {
            this.media = media;
        }

        public SHARE_MEDIA getName() {
            return media;
        }

        public boolean isConfigured() {
            return appId != null && appKey != null;
        }
    }

    public static class Weixin implements Platform {
        private final SHARE_MEDIA media;
        public String appId;
        public String appSecret;

        public Weixin(SHARE_MEDIA media) {
            this.media = media;
        }

        public SHARE_MEDIA getName() {
            return media;
        }

        public boolean isConfigured() {
            return appId != null && appSecret != null;
        }
    }

    /**
     * There is no setSinaWeibo here, unlike the SDK, so SINA's keys can only be set on this object
     * in configs.
     */
    public static class SinaWeibo implements Platform {
        public String appKey;
        public String appSecret;

        public SinaWeibo() {
        }

        public SHARE_MEDIA getName() {
            return SHARE_MEDIA.SINA;
        }

        public boolean isConfigured() {
            return appKey != null && appSecret != null;
        }
    }

    /** Sets the keys of WEIXIN and WEIXIN_CIRCLE. */
    public static void setWeixin(String appId, String appSecret) {
        for (SHARE_MEDIA m : new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE}) {
            Platform p = configs.get(m);
            Weixin w = p instanceof Weixin ? (Weixin) p : new Weixin(m);
            w.appId = appId;
            w.appSecret = appSecret;
            configs.put(m, w);
        }
    }

    /** Sets the keys of QQ and QZONE. */
    public static void setQQZone(String appId, String appKey) {
        for (SHARE_MEDIA m : new SHARE_MEDIA[]{SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE}) {
            Platform p = configs.get(m);
            QQZone q = p instanceof QQZone ? (QQZone) p : new QQZone(m);
            q.appId = appId;
            q.appKey = appKey;
            configs.put(m, q);
        }
    }
}
