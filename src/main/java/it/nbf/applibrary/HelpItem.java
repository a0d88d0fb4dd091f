package it.nbf.applibrary;

/**
 * One help page: a title, the URL of its image and the scope it belongs to. The image is stored
 * locally under the file name after the last '/' of the URL.
 */
public class HelpItem {
    private String title;
    private String imageUrl;
    private String scope;

    public HelpItem(String title, String imageUrl, String scope) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.scope = scope;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
