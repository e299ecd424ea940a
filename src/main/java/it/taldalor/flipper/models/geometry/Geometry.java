/*
 * Holds a page area both as fractions of the page and, once a caller sets them, as on-screen
 * pixels. checkClick tests a touch against the pixel rectangle only.
 */
package it.taldalor.flipper.models.geometry;

import java.io.Serializable;

// An area of a page (x, y, width, height as fractions of the page; page is 1-based) and its place on the screen
public class Geometry implements Serializable {
    private int id;
    private int priority;
    private boolean jump;
    private int page;
    private double x, y, width, height;
    /**
     * These pixel values stay 0 until set, and the fractions above play no part in hit testing.
     */
    private int real_x, real_y, real_width, real_height;

    public boolean checkClick(int px, int py) {
        // Every edge is inclusive, so a point on the right or bottom border counts. For example,
        // real_x 50 and real_width 100 accept px from 50 to 150. Before any real_ value is set,
        // only the point (0,0) hits.
        return px >= real_x && px <= real_x + real_width && py >= real_y && py <= real_y + real_height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isJump() {
        return jump;
    }

    public void setJump(boolean jump) {
        this.jump = jump;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public int getReal_x() {
        return real_x;
    }

    public void setReal_x(int real_x) {
        this.real_x = real_x;
    }

    public int getReal_y() {
        return real_y;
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
}
