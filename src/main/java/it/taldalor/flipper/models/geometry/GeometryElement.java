package it.taldalor.flipper.models.geometry;

import java.io.Serializable;

// The area of an article's element (text, signature or image) on a page
public class GeometryElement extends Geometry implements Serializable {
    private int articleId;
    private int element;

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public void setElement(int element) {
        this.element = element;
    }
}
