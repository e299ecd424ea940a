/*
 * A Geometry subclass that adds one integer, the page number stored in to_page.
 */
package it.taldalor.flipper.models.geometry;

import java.io.Serializable;

public class GeometryJump extends Geometry implements Serializable {
    private int to_page;

    public int getTo_page() {
        return to_page;
    }

    public void setTo_page(int to_page) {
        this.to_page = to_page;
    }
}
