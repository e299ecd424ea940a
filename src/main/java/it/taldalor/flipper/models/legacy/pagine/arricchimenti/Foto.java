/*
 * Plain holder for one photo's URL and description, plus an int nFoto that starts at 0.
 */
package it.taldalor.flipper.models.legacy.pagine.arricchimenti;

public class Foto {
    public String url;
    public String descrizione;
    public int nFoto=0;
}
