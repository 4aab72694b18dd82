// Stand-in for the Tencent IM SDK's TIMImage (com.tencent, 2.x): one uploaded picture of an image element.
package com.tencent;

/**
 * Holds only a URL; the SDK's image also reports its type, size and dimensions.
 */
public class TIMImage {

    private final String url;

    TIMImage(String url) {
        this.url = url;
    }

    /** Where the stand-in server serves the picture (plain HTTP). */
    public String getUrl() {
        return url;
    }
}
