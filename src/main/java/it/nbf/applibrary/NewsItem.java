package it.nbf.applibrary;

/**
 * One row of a news list as built by NewsParser. Real rows have showDetails "S"; the trailing
 * placeholder that asks for the next block has "N" and every other field empty.
 */
public class NewsItem {
    private String type;
    private String id;
    private String title;
    private String description;
    private String imageUrl;
    private String link;
    private String showDetails;

    public NewsItem(String type, String id, String title, String description, String imageUrl, String link, String showDetails) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.link = link;
        this.showDetails = showDetails;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getShowDetails() {
        return showDetails;
    }
}
