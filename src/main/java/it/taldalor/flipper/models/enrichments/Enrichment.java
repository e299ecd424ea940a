/*
 * Models a page enrichment that Gson fills from the backend JSON, plus pixel geometry that a
 * caller sets afterwards. parse groups the parsed list into a map from page number to that page's
 * enrichments. The fractions come from the JSON, while the real_ and icon_ fields and
 * clickable_area are only set through setters. checkClick therefore means something only after the
 * icon bounds and clickable_area are set.
 */
package it.taldalor.flipper.models.enrichments;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 * An enrichment of a page (gallery, video or link) as the backend's act=enrichment serves it:
 * {"enrichments":[{"page":"1","type_id":1,"type_name":"GALLERY","x":0.1,"y":0.2,"width":0.3,"height":0.2,
 * "items":[{"url":"...","description":"..."}]}]}
 * x, y, width and height are fractions of the page; type_id 1 GALLERY, 2 VIDEO, 3 LINK.
 */
public class Enrichment implements Serializable {

    private String page;
    private int type_id;
    private String type_name;
    private double x, y, width, height;
    /**
     * Gson builds the object through the no-argument constructor, so an enrichment with no items
     * in its JSON keeps this empty vector.
     */
    private Vector<Item> items = new Vector<>();

    /**
     * These are screen pixels set through the setters after parsing, and they stay 0 until then.
     */
    private int real_x, real_y, real_width, real_height;
    private int icon_left, icon_top, icon_right, icon_bottom;
    private int clickable_area;

    public static class Item implements Serializable {
        private String url;
        private String description;

        public String getUrl() {
            return url;
        }

        public String getDescription() {
            return description;
        }
    }

    // the enrichments of the issue by page number (1-based)
    public static HashMap<Integer, Vector<Enrichment>> parse(String json) {
        HashMap<Integer, Vector<Enrichment>> enrichments = new HashMap<>();
        try {
            // Gson maps each array entry onto the private fields by name. A missing enrichments
            // key gives a null array, and the loop then throws.
            Enrichment[] list = new Gson().fromJson(JsonParser.parseString(json).getAsJsonObject().get("enrichments"), Enrichment[].class);
            for (Enrichment e : list) {
                // page arrives as a string. A non-numeric value throws NumberFormatException,
                // which ends parsing and keeps the pages grouped so far.
                int page = Integer.parseInt(e.page);
                if (!enrichments.containsKey(page))
                    enrichments.put(page, new Vector<Enrichment>());
                enrichments.get(page).add(e);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return enrichments;
    }

    // a click on the icon or within clickable_area around it
    public boolean checkClick(int px, int py) {
        // The bounds are inclusive. For example, with an icon spanning 100–140 horizontally and
        // clickable_area 10, x is accepted from 90 to 150.
        return px >= icon_left - clickable_area && px <= icon_right + clickable_area
                && py >= icon_top - clickable_area && py <= icon_bottom + clickable_area;
    }

    public String getPage() {
        return page;
    }

    public int getType_id() {
        return type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public Vector<Item> getItems() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }

    public Item getItem(int position) {
        return items.get(position);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /**
     * getLeft and getTop return screen pixels, not the page fractions that getX and getY return.
     */
    public int getLeft() {
        return real_x;
    }

    public int getTop() {
        return real_y;
    }

    public void setReal_x(int real_x) {
        this.real_x = real_x;
    }

    public void setReal_y(int real_y) {
        this.real_y = real_y;
    }

    public int getReal_width() {
        return real_width;
    }

    public void setReal_width(int real_width) {
        this.real_width = real_width;
    }

    public int getReal_height() {
        return real_height;
    }

    public void setReal_height(int real_height) {
        this.real_height = real_height;
    }

    public int getIcon_left() {
        return icon_left;
    }

    public void setIcon_left(int icon_left) {
        this.icon_left = icon_left;
    }

    public int getIcon_top() {
        return icon_top;
    }

    public void setIcon_top(int icon_top) {
        this.icon_top = icon_top;
    }

    public int getIcon_right() {
        return icon_right;
    }

    public void setIcon_right(int icon_right) {
        this.icon_right = icon_right;
    }

    public int getIcon_bottom() {
        return icon_bottom;
    }

    public void setIcon_bottom(int icon_bottom) {
        this.icon_bottom = icon_bottom;
    }

    public void setClickable_area(int clickable_area) {
        this.clickable_area = clickable_area;
    }
}
