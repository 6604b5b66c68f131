/*
 * Immutable result of a link preview; all four fields are set once in the constructor and only
 * read afterwards.
 */
package cn.rongcloud.rce.kit.share.model;

/**
 * 链接预览：标题、描述、图片、地址
 */
public class Link {

    private final String title;
    private final String description;
    /**
     * An empty string when LinkPreviewTask finds no og:image.
     */
    private final String image;
    private final String url;

    public Link(String title, String description, String image, String url) {
        this.title = title;
        this.description = description;
        this.image = image;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
