/*
 * When the class is loaded, replaces the sharing platforms registered by PlatformConfig with QQ,
 * QZone, WeChat, WeChat Moments and Sina Weibo entries.
 */
package com.raltator.jobnowchina.ui.activity.common;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class JPlatformConfig extends PlatformConfig {
    static
    {
        // Clearing first drops every entry already in the inherited configs map, so only these
        // five remain.
        configs.clear();
        configs.put(SHARE_MEDIA.QQ,
                new QQZone(SHARE_MEDIA.QQ));
        configs.put(SHARE_MEDIA.QZONE,
                new QQZone(SHARE_MEDIA.QZONE));
        configs.put(SHARE_MEDIA.WEIXIN,
                new Weixin(SHARE_MEDIA.WEIXIN));
        configs.put(SHARE_MEDIA.WEIXIN_CIRCLE,
                new Weixin(SHARE_MEDIA.WEIXIN_CIRCLE));
        configs.put(SHARE_MEDIA.SINA,
                new SinaWeibo());
    }




}
