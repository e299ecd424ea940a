/*
 * Builds javascript: URLs that call functions of the article template's global dsh object, to be
 * loaded into the page showing it. Most builders pass a single value through call().
 * getLoadArticle instead serialises the favourite's fields into a JSON object, passed together
 * with the font size.
 */
package it.taldalor.flipper.article;

import it.taldalor.flipper.models.Favorite;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The javascript: calls the article template answers to (its global object dsh)
 */
public class ArticleBuilder {

    private static String call(String function, Object argument) {
        // The argument is written with its toString, so booleans and ints become JavaScript
        // literals, and null gives an empty argument list. For example, setTrash(true) gives
        // "javascript:dsh.setTrash(true);". A string would not be quoted.
        return "javascript:dsh." + function + "(" + (argument == null ? "" : argument) + ");";
    }

    public static String getLoadArticle(Favorite favorite, int fontSize) {
        JSONObject article = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so a field the favourite lacks is
            // simply absent from the object.
            article.put("headline", favorite.getHeadline());
            article.put("subhead", favorite.getSubhead());
            article.put("subheading", favorite.getSubheading());
            article.put("text", favorite.getText());
            article.put("signature", favorite.getSignature());
            article.put("image", favorite.getPathImage());
            article.put("section", favorite.getSection());
            article.put("page", favorite.getPage_number());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSONObject's text is a valid JavaScript object literal, so it is inserted as is.
        return "javascript:dsh.loadArticle(" + article + ", " + fontSize + ");";
    }

    public static String setFavorite(Favorite favorite) {
        return call("setFavorite", favorite.isInArchive());
    }

    public static String setTrash(boolean value) {
        return call("setTrash", value);
    }

    public static String setSpeaking(boolean value) {
        return call("setSpeaking", value);
    }

    public static String setSettings(boolean value) {
        return call("setSettings", value);
    }

    public static String setFullScreen(boolean value) {
        return call("setFullScreen", value);
    }

    public static String setEmail(boolean value) {
        return call("setEmail", value);
    }

    public static String getChangeFontSize(int fontSize) {
        return call("changeFontSize", fontSize);
    }

    public static String hideFavouriteButton() {
        return call("hideFavouriteButton", null);
    }

    public static String showTrashButton() {
        return call("showTrashButton", null);
    }
}
