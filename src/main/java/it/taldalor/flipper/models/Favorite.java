/*
 * Holds a flat, serializable snapshot of one article together with the newspaper, edition, issue
 * and page it came from. parseFavorite builds it in one pass. From a Timone it copies the codes,
 * descriptions, version and database path. From a Page it takes the page number and section
 * description. From an ArticleRaw it takes the joined text fields, raw fragments, subheadings,
 * signature and first image path. The remaining fields, such as ID, the read state and the archive
 * flag, keep their defaults until callers set them.
 */
package it.taldalor.flipper.models;

import android.content.Context;

import it.taldalor.utility.SerializableSparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Favorite implements Serializable {

    /**
     * These tag values match the keys ArticleRaw uses in its elements, so parseFavorite can pull
     * each text field by tag.
     */
    public static final int TEXT = 1;
    public static final int HEADLINE = 2;
    public static final int SUBHEADING = 3;
    public static final int SUBHEAD = 4;
    /**
     * Separate from article_id; parseFavorite never sets it, so it stays 0 until setID is called.
     */
    private int ID;
    private int article_id;
    private String headline;
    private String subhead;
    private String text;
    private String pathImage;
    private String pathDB;
    private String signature;
    private String subheading;
    private String version;
    private int page_number;
    private String section;
    private String newspaper;
    private String newspaper_description;
    private String edition;
    private String edition_description;
    private String issue;
    private boolean isRead;
    /**
     * inArchive starts false explicitly; isRead relies on the boolean default, which is also
     * false.
     */
    private boolean inArchive = false;
    private String issue_description;
    private ArrayList<String> subheadingsArray;
    /**
     * Starts as an empty map, but parseFavorite replaces it with the article's own map.
     */
    private HashMap<Integer, List<String>> articleRawData = new HashMap<>();

    public Favorite() {
        super();
    }

    public String getNewspaper() {
        return newspaper;
    }

    public void setNewspaper(String newspaper) {
        this.newspaper = newspaper;
    }

    public String getNewspaper_description() {
        return newspaper_description;
    }

    public void setNewspaper_description(String newspaper_description) {
        this.newspaper_description = newspaper_description;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getEdition_description() {
        return edition_description;
    }

    public void setEdition_description(String edition_description) {
        this.edition_description = edition_description;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getIssue_description() {
        return issue_description;
    }

    public void setIssue_description(String issue_description) {
        this.issue_description = issue_description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getArticle_id() {
        return article_id;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public HashMap<Integer, List<String>> getArticleRawData() {
        return articleRawData;
    }

    public void setArticleRawData(HashMap<Integer, List<String>> articleRawData) {
        this.articleRawData = articleRawData;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPathImage() {
        return pathImage;
    }

    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public String getSubheading() {
        return subheading;
    }

    public void setSubheading(String subheading) {
        this.subheading = subheading;
    }

    public ArrayList<String> getSubheadingsArray() {
        return subheadingsArray;
    }

    public void setSubheadingsArray(ArrayList<String> subheadingsArray) {
        this.subheadingsArray = subheadingsArray;
    }

    public String getPathDB() {
        return pathDB;
    }

    public void setPathDB(String pathDB) {
        this.pathDB = pathDB;
    }

    public boolean isInArchive() {
        return inArchive;
    }

    public void setInArchive(boolean inArchive) {
        this.inArchive = inArchive;
    }

    public int getPage_number() {
        return page_number;
    }

    public void setPage_number(int page_number) {
        this.page_number = page_number;
    }

    public static Favorite parseFavorite(Context context, Timone timone, Page page, ArticleRaw articleRaw) {
        Favorite favorite = new Favorite();
        favorite.setArticle_id(articleRaw.getId());
        // The article's raw-data map is assigned by reference, not copied, so later addElement
        // calls on the same ArticleRaw also show up here. The subheadings list below is shared the
        // same way.
        favorite.setArticleRawData(articleRaw.getRawData());
        favorite.setEdition(timone.getEdition());
        favorite.setEdition_description(timone.getEditionDescription());
        favorite.setIssue(timone.getIssue());
        favorite.setIssue_description(timone.getIssueDescription());
        favorite.setNewspaper(timone.getNewspaper());
        favorite.setNewspaper_description(timone.getNewspaperDescription());
        favorite.setVersion(timone.getVersion());
        // Page numbers are stored as strings on Page; a non-numeric value throws
        // NumberFormatException here.
        favorite.setPage_number(Integer.parseInt(page.getPgnum()));
        // Points at sqlite.db inside the issue's version folder, which is built from the Context's
        // files directory.
        favorite.setPathDB(timone.getPathSQLite(context));
        favorite.setHeadline(articleRaw.getElements().get(HEADLINE));
        favorite.setText(articleRaw.getElements().get(TEXT));
        favorite.setSubhead(articleRaw.getElements().get(SUBHEAD));
        favorite.setSubheading(articleRaw.getElements().get(SUBHEADING));
        favorite.setSubheadingsArray(articleRaw.getSubheadings());
        favorite.setSignature(articleRaw.getSignature());
        favorite.setSection(page.getSectionDescription());

        // Only one image path is kept: the entry at index 0 of the sparse array, found through
        // keyAt. With no images, pathImage stays null.
        SerializableSparseArray<ArticleRaw.Image> images = articleRaw.getImages();
        if (images != null)
            if (images.size() > 0)
                favorite.setPathImage(images.get(images.keyAt(0)).getPath());
        return favorite;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public int getID() {
        return ID;
    }

    public void setID(int id) {
        ID = id;
    }
}
