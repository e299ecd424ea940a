/*
 * Describes one page of an issue, parsed from a DOM page element by the constructor: its number,
 * PDF and XML names, section data, thumbnail name and virtual size. getBitmap loads the page's
 * low-resolution JPEG from the IMG folder under TimoneXml.getFolder(), so the static TimoneXml
 * settings and nomeFile_low must be set first. OneArticolo is a plain holder for one article's
 * text fields. createPassword stores a hex digest in pwd.
 */
package it.taldalor.flipper.models.legacy.pagine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import it.taldalor.flipper.models.geometry.Geometry;
import it.taldalor.flipper.models.legacy.TimoneXml;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Pagina {

    public String xml;
    public String sezioneID;
    public String sezione;
    public String primapgsezione;
    public String preview;
    public String nomeFile;
    public String nomeFile_low;

    public String pathPreview;
    public String pwd;

    public int nPagina;
    public double vWidth;
    public double vHeight;
    public String absPDF = "";
    public Vector<Geometry> geometrie;

    public Activity activity;

    /**
     * Non-static inner class, so each instance is created through an existing Pagina.
     */
    public class OneArticolo {
        public String titolo;
        public String testo;
        public String sottotitolo;
        public String foto;
        public String pubbicita;
        public String sommariotesto;
        public String sommariotitolo;
        public String occhiello;
        public String grafico;
        public String firma;
        public String id;
        public String issue;
        public String edizione;
        public String edizione_descr;
        public String ref;
        public String sezione;
        public String issue_descr;
        public String sezione_descr;
        public String testata;
        public String testata_descr;
        public String shared_id;

        /**
         * Every field starts as a single space, never null.
         */
        public OneArticolo() {
            this.titolo = " ";
            this.testo = " ";
            this.sottotitolo = " ";
            this.foto = " ";
            this.pubbicita = " ";
            this.sommariotesto = " ";
            this.sommariotitolo = " ";
            this.occhiello = " ";
            this.grafico = " ";
            this.firma = " ";
            this.id = " ";// Id Articolo
            this.issue = " ";
            this.edizione = " ";
            this.edizione_descr = " ";
            this.ref = " ";
            this.sezione = " ";
            this.issue_descr = " ";
            this.sezione_descr = " ";
            this.testata = " ";
            this.testata_descr = " ";
            this.shared_id = " ";
        }
    }

    String pdf = "";

    /**
     * Synchronized on the page, so concurrent callers decode one at a time; returns null when the
     * JPEG is missing or decoding runs out of memory.
     */
    public synchronized Bitmap getBitmap()
    {
        try{
            File file = new File(TimoneXml.getFolder() + "/IMG/"+nomeFile_low+".jpg");

        if (file.exists())
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        return null;
        }catch (OutOfMemoryError e){
            return null;
        }
    }

    public boolean esistePreview()
    {
        // pathPreview must be set; a preview counts only if its file exists and is non-empty.
        File file = new File(pathPreview);
        if (file.exists() && file.length()>0)
            return true;
        return false;
    }

    // Stores the MD5 of the given text as 32 hex digits
    private void createPassword(String pwd)
    {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.reset();
            m.update(pwd.getBytes());
            byte[] digest = m.digest();
            // BigInteger drops leading zeros, so a digest whose first byte is 0x0a prints as 31
            // hex digits, and the loop pads it back to 32.
            pwd = new BigInteger(1, digest).toString(16);
            while (pwd.length() < 32)
                pwd = "0" + pwd;
        } catch (NoSuchAlgorithmException e) {
        }
        // If MD5 is unavailable, the parameter still holds the original text, and that text is
        // what gets stored.
        this.pwd = pwd;
    }

    /**
     * Missing pdf, xml or thumb children make item(0) null and throw NullPointerException; a
     * missing or non-numeric pgnum, vWidth or vHeight throws NumberFormatException.
     */
    public Pagina(Node node) {
        Element pg = (Element) node;
        this.nPagina = Integer.parseInt(pg.getAttribute("pgnum"));

        pdf = pg.getElementsByTagName("pdf").item(0).getTextContent();
        xml = pg.getElementsByTagName("xml").item(0).getTextContent();
        sezione = pg.getAttribute("sezione");
        sezioneID = pg.getAttribute("sezioneId");
        primapgsezione = pg.getAttribute("primapgsez");
        preview = pg.getElementsByTagName("thumb").item(0).getTextContent();
        vWidth = Double.parseDouble(pg.getAttribute("vWidth"));
        vHeight = Double.parseDouble(pg.getAttribute("vHeight"));
    }

}
