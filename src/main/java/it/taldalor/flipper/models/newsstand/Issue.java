/*
 * Holds the metadata of one newspaper issue as plain strings, flags and an int id, built either
 * from a JSON object with parse or from a locally stored Timone with newFromTimone. The two
 * factories fill different fields. parse sets the cover URLs, sizes, number and timestamp but
 * leaves the newspaper and edition fields null. newFromTimone sets those identifiers and two cover
 * paths but leaves sizes, number and timestamp null. Every field is a String, boolean or int, so
 * an instance serializes whole through Serializable.
 */
package it.taldalor.flipper.models.newsstand;

import android.content.Context;

import it.taldalor.flipper.models.Timone;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Issue implements Serializable {

    private String newspaper;
    private String edition;
    private String issue;
    private String newspaperDescription;
    private String editionDescription;
    private String issueDescription;
    private String number;
    private String version;
    /**
     * Width and height stay as the raw JSON strings, so callers must convert them before any
     * arithmetic.
     */
    private String cover_width;
    private String cover_height;
    private String dttm;
    private String position;
    /**
     * Four remote cover variants (low and high resolution, each at 1x and 2x) are required by
     * parse.
     */
    private String coverLow;
    private String coverLow2x;
    private String coverHigh;
    private String coverHigh2x;
    /**
     * Local cover counterparts, optional in the JSON, so they may be empty when the covers were
     * never stored locally.
     */
    private String coverLocalLow;
    private String coverLocalLow2x;
    private String coverLocalHigh;
    private String coverLocalHigh2x;
    private String sectionPage;
    /**
     * archived is set only through setArchived, while fromArchive is forced false by parse; the
     * two flags are independent.
     */
    private boolean archived;
    private boolean fromArchive;
    /**
     * Set only through setRelayout; neither factory touches it, so it starts false.
     */
    private boolean   relayout;
    /**
     * Stays 0 until setId is called; neither factory assigns it.
     */
    private int id;


    /**
     * getString on any of the twelve required keys throws JSONException when the key is missing,
     * so a partial object yields no Issue. The four local cover keys and section_page use
     * optString and do not fail when absent.
     */
    public static Issue parse(JSONObject jObj) throws JSONException {
        Issue i = new Issue();
        i.issue = jObj.getString("issue");
        i.issueDescription = jObj.getString("issue_description");
        i.number = jObj.getString("number");
        i.version = jObj.getString("version");
        i.cover_width = jObj.getString("cover_width");
        i.cover_height = jObj.getString("cover_height");
        i.dttm = jObj.getString("dttm");
        i.position = jObj.getString("position");
        i.coverLow = jObj.getString("cover_low");
        i.coverLow2x = jObj.getString("cover_low_2x");
        i.coverHigh = jObj.getString("cover_high");
        i.coverHigh2x = jObj.getString("cover_high_2x");
        i.coverLocalLow = jObj.optString("cover_local_low");
        i.coverLocalLow2x = jObj.optString("cover_local_low_2x");
        i.coverLocalHigh = jObj.optString("cover_local_high");
        i.coverLocalHigh2x = jObj.optString("cover_local_high_2x");
        i.sectionPage = jObj.optString("section_page");
        // Explicitly false here; only a later setFromArchive call can raise it.
        i.setFromArchive(false);
        return i;
    }

    /**
     * Resolves the Timone folder once and uses it for both cover paths. Only the high and low
     * covers are filled; the 2x and local covers stay null, as do sizes, number, dttm and
     * position.
     */
    public static Issue newFromTimone(Context c, Timone timone) {
        String pathTimone = timone.getPathFolderTimone(c);
        Issue i = new Issue();
        i.setCoverHigh(timone.getPathCover(pathTimone));
        i.setCoverLow(timone.getPathCoverLow(pathTimone));
        i.setNewspaper(timone.getNewspaper());
        i.setNewspaperDescription(timone.getNewspaperDescription());
        i.setIssue(timone.getIssue());
        i.setIssueDescription(timone.getIssueDescription());
        i.setEdition(timone.getEdition());
        i.setEditionDescription(timone.getEditionDescription());
        i.setVersion(timone.getVersion());
        return i;
    }

    public String getIssue() {
        return issue;
    }

    public String getVersion() {
        return version;
    }

    public String getCover_width() {
        return cover_width;
    }

    public String getCover_height() {
        return cover_height;
    }

    public String getDttm() {
        return dttm;
    }

    public String getPosition() {
        return position;
    }

    public String getCoverLow() {
        return coverLow;
    }

    public String getCoverLow2x() {
        return coverLow2x;
    }

    public String getCoverHigh() {
        return coverHigh;
    }

    public String getCoverHigh2x() {
        return coverHigh2x;
    }

    public String getCoverLocalLow() {
        return coverLocalLow;
    }

    public String getCoverLocalLow2x() {
        return coverLocalLow2x;
    }

    public String getCoverLocalHigh() {
        return coverLocalHigh;
    }

    public String getCoverLocalHigh2x() {
        return coverLocalHigh2x;
    }

    public String getSectionPage() {
        return sectionPage;
    }


    public String getIssueDescription() {
        return issueDescription;
    }

    public void setIssueDescription(String issueDescription) {
        this.issueDescription = issueDescription;
    }

    public String getNewspaperDescription() {
        return newspaperDescription;
    }

    public void setNewspaperDescription(String newspaperDescription) {
        this.newspaperDescription = newspaperDescription;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    public void setEditionDescription(String editionDescription) {
        this.editionDescription = editionDescription;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getNewspaper() {
        return newspaper;
    }

    public void setNewspaper(String newspaper) {
        this.newspaper = newspaper;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCover_width(String cover_width) {
        this.cover_width = cover_width;
    }

    public void setCover_height(String cover_height) {
        this.cover_height = cover_height;
    }

    public void setDttm(String dttm) {
        this.dttm = dttm;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setCoverLow(String coverLow) {
        this.coverLow = coverLow;
    }

    public void setCoverLow2x(String coverLow2x) {
        this.coverLow2x = coverLow2x;
    }

    public void setCoverHigh(String coverHigh) {
        this.coverHigh = coverHigh;
    }

    public void setCoverHigh2x(String coverHigh2x) {
        this.coverHigh2x = coverHigh2x;
    }

    public void setCoverLocalLow(String coverLocalLow) {
        this.coverLocalLow = coverLocalLow;
    }

    public void setCoverLocalLow2x(String coverLocalLow2x) {
        this.coverLocalLow2x = coverLocalLow2x;
    }

    public void setCoverLocalHigh(String coverLocalHigh) {
        this.coverLocalHigh = coverLocalHigh;
    }

    public void setCoverLocalHigh2x(String coverLocalHigh2x) {
        this.coverLocalHigh2x = coverLocalHigh2x;
    }

    public void setSectionPage(String sectionPage) {
        this.sectionPage = sectionPage;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    /**
     * Returns 0 for any instance whose id was never set.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRelayout(boolean relayout) {
        this.relayout = relayout;
    }

    public boolean isRelayout() {
        return relayout;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isFromArchive() {
        return fromArchive;
    }

    public void setFromArchive(boolean fromArchive) {
        this.fromArchive = fromArchive;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
