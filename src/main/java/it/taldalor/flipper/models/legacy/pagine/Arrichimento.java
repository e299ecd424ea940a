/*
 * One enrichment hotspot on a page, built from a DOM element. The constructor parses its id, box
 * size and position, page number, type and icon data. getBitmap decodes the icon only for the
 * photo, video and link types.
 */
package it.taldalor.flipper.models.legacy.pagine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.Serializable;
import java.util.HashMap;

import org.w3c.dom.Element;

public class Arrichimento implements Serializable {
    private static final long serialVersionUID = 1018438150396911400L;
    public static final String FOTO = "PHOTOS";
    public static final String VIDEO = "VIDEO";
    public static final String LINK = "LINK";

    public int npagina = -1;
    public double width, height, top, left, x, y, w, h;
    public Rect selezione = null;
    public Element elemento;
    public String tipo;
    private int id;

    public String codiceIcona;
    private HashMap<String, String> icone = new HashMap<String, String>();

    public String urlIcona;

    /**
     * Expects numeric id, width, height, top, left and pagina attributes; a missing one reads as
     * an empty string and makes the parse throw NumberFormatException. A missing icon_path child
     * makes item(0) null, so the next access throws NullPointerException.
     */
    public Arrichimento(Element l) {

        id = Integer.parseInt(l.getAttribute("id"));
        width = Double.parseDouble(l.getAttribute("width"));
        height = Double.parseDouble(l.getAttribute("height"));
        top = Double.parseDouble(l.getAttribute("top"));
        left = Double.parseDouble(l.getAttribute("left"));
        npagina = Integer.parseInt(l.getAttribute("pagina"));
        tipo = l.getAttribute("tipo");

        Element icona = (Element) l.getElementsByTagName("icon_path").item(0);
        urlIcona = icona.getTextContent();

        codiceIcona = icona.getAttribute("codice");
        this.elemento = l;

    }

    /**
     * For FOTO, VIDEO and LINK, the icon file path is looked up in icone under codiceIcona and
     * decoded; any other tipo returns null.
     */
    public Bitmap getBitmap() {
        if (tipo.equals(FOTO)) {
            return BitmapFactory.decodeFile(icone.get(codiceIcona));
        } else if (tipo.equals(VIDEO)) {
            return BitmapFactory.decodeFile(icone.get(codiceIcona));
        } else if (tipo.equals(LINK)) {
            return BitmapFactory.decodeFile(icone.get(codiceIcona));
        }
        return null;
    }
}
