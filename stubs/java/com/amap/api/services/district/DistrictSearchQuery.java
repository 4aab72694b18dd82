// Stand-in for the AMap search SDK's DistrictSearchQuery: the keywords of a district search.
package com.amap.api.services.district;

public class DistrictSearchQuery {
    private String keywords = "全国";
    private boolean showBoundary;

    public DistrictSearchQuery() {
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    /**
     * The flag is only stored: DistrictSearch here never reads it, and DistrictItem has no
     * boundary field, while the AMap SDK adds district outlines to its items when the flag is set.
     */
    public void setShowBoundary(boolean showBoundary) {
        this.showBoundary = showBoundary;
    }

    public boolean isShowBoundary() {
        return showBoundary;
    }
}
