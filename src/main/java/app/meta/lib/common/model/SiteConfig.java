package app.meta.lib.common.model;

/**
 * Holds four string values read from a JSON entry by AppHelper.loadSiteConfig. The tests show that
 * missing keys come back as empty strings or null, so callers should handle both.
 */
public class SiteConfig {

    private String siteId;
    private String softId;
    private String userId;
    private String nodeUrl;

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSoftId() {
        return softId;
    }

    public void setSoftId(String softId) {
        this.softId = softId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNodeUrl() {
        return nodeUrl;
    }

    public void setNodeUrl(String nodeUrl) {
        this.nodeUrl = nodeUrl;
    }
}
