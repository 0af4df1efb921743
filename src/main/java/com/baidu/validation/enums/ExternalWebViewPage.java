/*
 * Maps fixed web page ids to their display titles, with a lookup that falls back to a default
 * title for ids it does not know.
 */
package com.baidu.validation.enums;

public enum ExternalWebViewPage {
    FEEDBACK("10001", "意见反馈");

    private String id;
    private String title;

    ExternalWebViewPage(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Linear scan over all constants; a null or unmatched id yields the fallback title.
     */
    public static String getTitleById(String id) {
        ExternalWebViewPage[] pages = ExternalWebViewPage.values();
        for (ExternalWebViewPage p : pages) {
            if (p.id != null && p.id.equals(id)) return p.getTitle();
        }
        return "标题";
    }

    public String getId() {
        return id;
    }

    /**
     * Enum constants are single shared instances, so this changes the id for every user in the
     * process.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
