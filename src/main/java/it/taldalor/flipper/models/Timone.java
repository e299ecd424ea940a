/*
 * Describes one downloaded issue: its newspaper, edition, issue and version codes, cover URLs,
 * ordered pages and derived sections, plus per-page enrichments and geometries. parse builds it
 * from the JSON manifest, and parseXml builds it from an older Timone.xml file. Each returns null
 * when the source cannot be read. The path methods place the issue's files under the app's files
 * directory as issues/newspaper/issue/edition/version/. Page and Favorite use that folder for
 * local PDFs, thumbnails and the sqlite database.
 */
package it.taldalor.flipper.models;

import android.content.Context;
import android.util.Log;

import it.taldalor.flipper.models.enrichments.Enrichment;
import it.taldalor.flipper.models.geometry.Geometry;
import it.taldalor.flipper.models.newsstand.Issue;
import it.taldalor.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Timone implements Serializable {

    public static final String TAG = "Timone";

    private String newspaper;
    private String newspaper_description;

    private String edition;
    private String edition_description;

    private String issue;
    private String issue_description;

    private String version;
    private LinkedList<Page> pages;

    /**
     * Keyed by page number; starts empty and is filled only through setEnrichments.
     */
    private HashMap<Integer, Vector<Enrichment>> enrichments;
    private String url_enrichments;
    private String sqllite;
    private String cover_low;
    private String cover_high;
    private LinkedList<Geometry> geometries;

    /**
     * Set only by parseXml, from its appSrcRoot argument.
     */
    private String appSrcRoot;

    private boolean xmlOldVersion;

    /**
     * Built by parse from the page list; parseXml leaves it null.
     */
    private LinkedList<Section> sections;

    public Timone() {
        enrichments = new HashMap<>();
        pages = new LinkedList<>();
    }

    // create an Timone object from a JSON string
    public static Timone parse(final String json) {
        JSONObject j;
        final Timone t = new Timone();

        try {
            JSONObject jj = new JSONObject(json);
            // The manifest may arrive either wrapped as {"timone": {...}} or as {"result":
            // {"data": {...}}}; both lead to the same object.
            if (jj.has("timone")) {
                j = jj.getJSONObject("timone");
            } else {
                j = jj.getJSONObject("result").getJSONObject("data");
            }

            // set timone properties
            JSONObject newspaper = j.getJSONObject("newspaper");
            t.newspaper = newspaper.getString("code");
            t.newspaper_description = newspaper.getString("description");

            JSONObject edition = j.getJSONObject("edition");
            t.edition = edition.getString("code");
            t.edition_description = edition.getString("description");

            JSONObject issue = j.getJSONObject("issue");
            t.issue = issue.getString("code");
            t.issue_description = issue.getString("description");

            t.version = j.getString("version");


            // Both spellings of the key are accepted; if neither is present, sqllite stays null.
            if (j.has("sqLite"))
                t.sqllite = j.getString("sqLite");
            else if (j.has("sqlite"))
                t.sqllite = j.getString("sqlite");

            JSONObject cover = j.getJSONObject("cover");
            t.cover_high = cover.getString("cover_high");
            // The low cover is taken from the "cover_low_2x" entry.
            t.cover_low = cover.getString("cover_low_2x");

            // fill the pages array
            JSONArray pages = j.getJSONArray("pages");
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page_this = pages.getJSONObject(i);
                t.pages.add(Page.parse(page_this));
            }

            // Must follow the page loop, because createSectionList reads this object's page list.
            t.sections = Section.createSectionList(t);

            t.print();
            return t;

        } catch (NumberFormatException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    public static Timone parseXml(String issuePath, String appSrcRoot, String urlCover) {

        // issuePath is joined directly to the file name, so it must end with a separator.
        String xmlFilePath = issuePath + "Timone.xml";
        File file = new File(xmlFilePath);
        if (!file.exists()) {
            return null;
        }

        final Timone t = new Timone();
        t.setAppSrcRoot(appSrcRoot);
        t.setXmlOldVersion(true);

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // do not expand entity references coming from the parsed file
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder;


        try {
            builder = factory.newDocumentBuilder();
            Document document = builder.parse(file);
            Element elemento = (Element) document.getElementsByTagName("timone").item(0);
            // If the root timone element carries an error attribute, the method returns null
            // without reading any pages.
            if (!elemento.hasAttribute("error")) {
                elemento = (Element) document.getElementsByTagName("pagina").item(0);

                // The version comes from the first pagina element. DOM returns an empty string for
                // an absent attribute, which falls back to "0".
                String version = elemento.getAttribute("versione");
                if (version == null || version.isEmpty())
                    version = "0";

                elemento = (Element) document.getElementsByTagName("timone").item(0);
                String newspaper = elemento.getAttribute("testata");
                String edition = elemento.getAttribute("edizione");
                String issue = elemento.getAttribute("issue");

                t.setVersion(version);
                t.setNewspaper(newspaper);
                t.setEdition(edition);
                t.setIssue(issue);

                Node coverLow = elemento.getElementsByTagName("cover").item(0);
                Node coverHigh = elemento.getElementsByTagName("cover_high").item(0);

                if (coverLow != null) {
                    // Cover entries hold names relative to urlCover, which is prefixed to form
                    // full URLs; a missing entry leaves that cover null.
                    String urlCoverLow = urlCover + coverLow.getTextContent();
                    t.setCover_low(urlCoverLow);
                }
                if (coverHigh != null) {
                    String urlCoverHigh = urlCover + coverHigh.getTextContent();
                    t.setCover_high(urlCoverHigh);
                }

                NodeList nodeListPagine = document.getElementsByTagName("pagina");

                for (int i = 0; i < nodeListPagine.getLength(); i++) {
                    Element pagina = (Element) nodeListPagine.item(i);

                    Page page = new Page();

                    page.setPgnum(pagina.getAttribute("pgnum"));
                    // XML pages have no secret, so their local paths from Page are the folder plus
                    // the remote name's extension.
                    page.setSecret("");
                    // Only parser and I/O exceptions are caught below, so a missing or non-numeric
                    // vWidth or vHeight throws NumberFormatException out of this method.
                    page.setPageWidth(Double.parseDouble(pagina.getAttribute("vWidth")));
                    page.setPageHeight(Double.parseDouble(pagina.getAttribute("vHeight")));
                    page.setSection(pagina.getAttribute("sezioneId"));
                    page.setSectionDescription(pagina.getAttribute("primapgsez"));
                    // File names come from the 1-based position and the version: with version "3",
                    // the first page gets "1_3.pdf" and "1_3.jpg".
                    page.setPdf((i + 1) + "_" + version + ".pdf");
                    page.setThumb((i + 1) + "_" + version + ".jpg");
                    page.setXmlOldVersion(true);
                    t.pages.add(page);
                }
                // Newspaper, edition and issue descriptions, the sqlite name and the sections are
                // not filled for XML-sourced issues.
                return t;
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // GETTERS AND SETTERS

    public HashMap<Integer, Vector<Enrichment>> getEnrichments() {
        return enrichments;
    }


    public Vector<Enrichment> getPageEnrichments(int page) {
        // Returns null for a page that has no enrichments.
        return enrichments.get(page);
    }

    public void setEnrichments(HashMap<Integer, Vector<Enrichment>> enrichments) {
        this.enrichments = enrichments;
    }

    public String getUrl_enrichments() {
        return url_enrichments;
    }

    public void setUrl_enrichments(String url_enrichments) {
        this.url_enrichments = url_enrichments;
    }


    // UTILS

    public Page getPage(int pageNumber) {
        // The index wraps around the page count: with 10 pages, 12 returns index 2. An empty list
        // makes the modulo divide by zero and throw ArithmeticException. A negative number gives a
        // negative index and also throws.
        return this.getPages().get(pageNumber % this.getPages().size());
    }

    public void print() {
        Log.d(TAG, "TIMONE");
        Log.d(TAG, String.format("NEWSPAPER: %s EDITION: %s ISSUE: %s VERSION: %s NUM PAGES: %s", this.getNewspaper(), this.getEdition(), this.getIssue(), this.getVersion(), this.getNpagine()));
    }

    public String getPathFolderTimone(Context context) {
        return context.getFilesDir().toString() + "/issues/" + this.getNewspaper() + "/" + this.getIssue() + "/" + this.getEdition() + "/";
    }

    public static String getPathFolderTimone(Context context, Issue issue) {
        return context.getFilesDir().toString() + "/issues/" + issue.getNewspaper() + "/" + issue.getIssue() + "/" + issue.getEdition() + "/";
    }

    public String getPathFolderVersion(Context context) {
        // Adds the version as a further folder, for example filesDir/issues/N/I/E/3/.
        return this.getPathFolderTimone(context) + this.getVersion() + "/";
    }

    public String getFolderCover(String pathFolderTimone) {
        return pathFolderTimone + "COVER/";
    }

    public String getPathCover(String pathFolderTimone) {
        // The file name is the MD5 of the high-cover URL plus whatever Utility.getExtension
        // returns for that URL, so a different URL maps to a different file.
        return this.getFolderCover(pathFolderTimone) + Utility.MD5(this.getCoverHigh()) + Utility.getExtension(this.getCoverHigh());
    }

    public String getPathCoverLow(String pathFolderTimone) {
        // Uses the same naming for the low cover, inside the same COVER folder.
        return this.getFolderCover(pathFolderTimone) + Utility.MD5(this.getCoverLow()) + Utility.getExtension(this.getCoverLow());
    }

    public LinkedList<Page> getPages() {
        return pages;
    }

    public void setPages(LinkedList<Page> pages) {
        this.pages = pages;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getIssue() {
        return issue;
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

    /**
     * Returns the same field as getCover_high.
     */
    public String getCoverHigh() {
        return cover_high;
    }

    public String getSqllite() {
        return sqllite;
    }

    public void setSqllite(String sqllite) {
        this.sqllite = sqllite;
    }

    public String getCover_high() {
        return cover_high;
    }

    public void setCover_high(String cover_high) {
        this.cover_high = cover_high;
    }

    public String getCover_low() {
        return cover_low;
    }

    public void setCover_low(String cover_low) {
        this.cover_low = cover_low;
    }

    /**
     * Ritorna il percorso sorgente impostato in {@link #parseXml(String, String, String)}
     *
     * @return stringa con percorso
     */
    public String getAppSrcRoot() {
        return appSrcRoot;
    }

    /**
     * Imposta il percorso sorgente
     *
     * @param appSrcRoot stringa con percorso
     */
    public void setAppSrcRoot(String appSrcRoot) {
        this.appSrcRoot = appSrcRoot;
    }

    /**
     * Ritorna <code>true</code> se l'oggetto {@link Timone} fa riferimento ad uno schema XML vecchio
     *
     * @return <code>true</code> se l'oggetto {@link Timone} fa riferimento ad uno schema XML vecchio
     */
    public boolean isXmlOldVersion() {
        return xmlOldVersion;
    }

    /**
     * Imposta questo oggetto {@link Timone} come riferimento ad un file XML vecchio
     *
     * @param xmlOldVersion <code>true</code> per impostarlo come XML vecchio
     */
    public void setXmlOldVersion(boolean xmlOldVersion) {
        this.xmlOldVersion = xmlOldVersion;
    }

    public int getNpagine() {
        // Guards against setPages(null) by reporting 0 pages.
        if (this.pages != null)
            return this.pages.size();
        else
            return 0;
    }

    /**
     * Neither the constructor nor either parser creates geometries, so setGeometries must run
     * first. The result is a new list holding, in order, every geometry whose page equals the
     * argument.
     */
    public LinkedList<Geometry> getGeometries(int page) {
        LinkedList<Geometry> geometriesPage = new LinkedList<>();

        Iterator it = geometries.iterator();
        Geometry geometry;
        while (it.hasNext()) {
            geometry = (Geometry) it.next();
            if (geometry.getPage() == page)
                geometriesPage.add(geometry);
        }

        return geometriesPage;
    }

    public void setGeometries(LinkedList<Geometry> geometries) {
        this.geometries = geometries;
    }

    public String getPathSQLite(Context context) {
        // Gives the local database path, for example filesDir/issues/N/I/E/3/sqlite.db; it does
        // not use the sqllite name read from the manifest.
        return getPathFolderVersion(context) + "sqlite.db";
    }

    public String getNewspaperDescription() {
        return newspaper_description;
    }

    public void setNewspaperDescription(String newspaper_description) {
        this.newspaper_description = newspaper_description;
    }

    public String getIssueDescription() {
        return issue_description;
    }

    public void setIssueDescription(String issue_description) {
        this.issue_description = issue_description;
    }

    public String getEditionDescription() {
        return edition_description;
    }

    public void setEditionDescription(String edition_description) {
        this.edition_description = edition_description;
    }

    public String getCoverLow() {
        return cover_low;
    }

    public LinkedList<Section> getSections() {
        return sections;
    }

    public void setSections(LinkedList<Section> sections) {
        this.sections = sections;
    }
}
