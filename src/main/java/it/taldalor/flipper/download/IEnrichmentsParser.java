/*
 * Declares a parser that turns an enrichments HTTP response body into enrichment vectors grouped
 * by an Integer key.
 */
package it.taldalor.flipper.download;

import it.taldalor.flipper.models.enrichments.Enrichment;

import java.util.HashMap;
import java.util.Vector;

public interface IEnrichmentsParser {

    public HashMap<Integer, Vector<Enrichment>> parse(String httpResponse);

}
