/*
 * Holds a bookmarked page of an issue, with every field kept as a string except the numeric ID.
 */
package it.taldalor.flipper.models;

// The page bookmarked in an issue (page is 1-based)
public class Bookmark {
    /**
     * ID is a public field with no accessors and is read and written directly.
     */
    public int ID;
    private String newspaper;
    private String issue;
    private String edition;
    private String page;

    public String getNewspaper() {
        return newspaper;
    }

    public void setNewspaper(String newspaper) {
        this.newspaper = newspaper;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
