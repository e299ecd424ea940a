/*
 * Represents one page of an issue: its number, section, size and the remote names of its PDF and
 * thumbnails, plus a secret used to name the local copies. Instances come either from parse, which
 * reads a JSON page object, or from Timone.parseXml, which fills them through setters. The path
 * methods then combine a version folder with the secret to give local file paths.
 */
package it.taldalor.flipper.models;

import it.taldalor.utility.Utility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Page implements Serializable {

    private static final String TAG = "PAGE";
    private String pgnum;
    /**
     * Used as the base file name of each local copy; pages built from XML set it to the empty
     * string.
     */
    private String secret;
    private String section;
    private String section_description;
    private double page_width;
    private double page_height;
    private String pdf;
    private String thumb;
    private String thumb_2x;
    /**
     * Neither parser sets it, so it stays false until setReady is called.
     */
    private boolean ready = false;
    private boolean xmlOldVersion;

    public Page() {
    }

    @Override
    public String toString() {
        return "Page{" +
                "pgnum='" + pgnum + '\'' +
                ", secret='" + secret + '\'' +
                ", section='" + section + '\'' +
                ", section_description='" + section_description + '\'' +
                ", page_width=" + page_width +
                ", page_height=" + page_height +
                ", pdf='" + pdf + '\'' +
                ", thumb='" + thumb + '\'' +
                ", thumb_2x='" + thumb_2x + '\'' +
                ", ready=" + ready +
                '}';
    }

    // create an Page object from a JSONObject
    public static Page parse(JSONObject o) throws JSONException {
        // Every key is read with getString, so a missing key throws JSONException. A non-numeric
        // width or height throws NumberFormatException. Timone.parse catches both and returns
        // null.
        Page p = new Page();

        p.pgnum = o.getString("page");
        p.secret = o.getString("secret");
        p.page_width = Double.parseDouble(o.getString("width"));
        p.page_height = Double.parseDouble(o.getString("height"));
        p.section = o.getString("section");
        p.section_description = o.getString("section_description");
        p.pdf = o.getString("pdf");
        p.thumb = o.getString("thumb");
        p.thumb_2x = o.getString("thumb_2x");

        return p;
    }

    /**
     * The folder argument is concatenated with no separator, so it must end with one, as the "/"
     * from Timone.getPathFolderVersion does.
     */
    public String getPathLow(String pathFolderVersion) {
        return pathFolderVersion + getSecret() + "_low.jpg";
    }

    public String getPathThumbnail(String pathFolderVersion) {
        // Keeps the secret as the name and appends whatever Utility.getExtension returns for the
        // remote thumb name. For XML pages the secret is empty, so the result is just the folder
        // plus that value.
        return pathFolderVersion + getSecret() + Utility.getExtension(this.getThumb());
    }

    public String getPathPDF(String pathFolderVersion) {
        return pathFolderVersion + getSecret() + Utility.getExtension(this.getPdf());
    }

    // GETTERS AND SETTERS

    public String getPgnum() {
        return pgnum;
    }

    public void setPgnum(String pgnum) {
        this.pgnum = pgnum;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public double getPage_width() {
        return page_width;
    }

    public void setPageWidth(double page_width) {
        this.page_width = page_width;
    }

    public double getPageHeight() {
        return page_height;
    }

    public void setPageHeight(double page_height) {
        this.page_height = page_height;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSectionDescription() {
        return section_description;
    }

    public void setSectionDescription(String section_description) {
        this.section_description = section_description;
    }

    public String getThumb2X() {
        return thumb_2x;
    }

    public void setThumb2X(String thumb_2x) {
        this.thumb_2x = thumb_2x;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isXmlOldVersion() {
        return xmlOldVersion;
    }

    public void setXmlOldVersion(boolean xmlOldVersion) {
        this.xmlOldVersion = xmlOldVersion;
    }
}
