/*
 * Holds the page count and version read from a Timone.xml file, along with static settings that
 * every instance shares. Together those settings name the issue folder on disk. loadBaseInfoTimone
 * parses the XML with DOM and fills nPagine and version. getFolder joins the static root, testata,
 * issue and edizione into a folder path, and esisteSQLLite uses that path to look for the
 * versioned database file. The static fields must be set before getFolder is called, since it
 * reads them directly.
 */
package it.taldalor.flipper.models.legacy;

import it.taldalor.flipper.models.legacy.pagine.Arrichimento;
import it.taldalor.flipper.models.legacy.pagine.Pagina;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class TimoneXml {

    public int nPagine = 0;
    public int preview_nPagine = 0;
    public boolean isLoaded = false;
    public String version = "0";
    public Vector<Pagina> pagine = new Vector<>();

    public static String testata = "";
    public static String edizione = "";
    public static String issue = "";
    public static String versione = "";
    public static String pathDBConfigurazione = "";
    public static String urlDB = "";
    public static String pathDB = "";
    public static String pathArrichimenti = "";
    public static int print_enable;
    public static int social_enable;
    public static int my24_enable;
    public static int navbtns_enable;
    public static int mail_enable;

    private String descTestata = "";
    private String descrEdizione = "";
    private String descrIssue = "";
    private static String root;
    private String insertId;
    static boolean prepared = false;

    public Hashtable<Integer, ArrayList<Arrichimento>> arrichimenti;


    /**
     * Example: root "r", testata "t", issue "i" and edizione "e" give "r/t/i/e/", which ends in a
     * slash so a file name can be appended directly.
     */
    public static String getFolder() {
        return root + "/" + testata + "/" + issue + "/" + edizione + "/";
    }

    /**
     * Uses the static versione, not the instance field version, and returns true only when
     * data_<versione>.db exists and holds at least one byte.
     */
    private boolean esisteSQLLite() {
        File file = new File(getFolder() + "data_" + versione + ".db");
        if (file.exists() && file.length() > 0)
            return true;
        return false;
    }


    public boolean loadBaseInfoTimone(String url_timone) {

        // The file name is appended without a separator, so url_timone must already end with one.
        String xml = url_timone + "Timone.xml";
        File file = new File(xml);

        if (!file.exists()) {
            return false;
        }

        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {

            builder = domFactory.newDocumentBuilder();
            Document doc = builder.parse(file);
            Element s = (Element) doc.getElementsByTagName("timone").item(0);

            // A timone element that carries an error attribute returns false before any value is
            // read.
            if (s.hasAttribute("error")) {
                return false;
            }
            Element pgs = (Element) doc.getElementsByTagName("pagina").item(0);
            // DOM returns an empty string for a missing attribute, and the next line turns that
            // empty value into "0".
            version = pgs.getAttribute("versione");
            this.version = version != null && !version.isEmpty() ? version : "0";
            s = (Element) doc.getElementsByTagName("timone").item(0);

            // NumberFormatException is not among the exceptions caught below, so a missing or
            // non-numeric totpgs attribute throws it to the caller.
            nPagine = Integer.parseInt(s.getAttribute("totpgs"));

            return true;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught parser, SAX or IO exceptions has been printed.
        return false;
    }
}
