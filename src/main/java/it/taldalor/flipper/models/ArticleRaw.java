/*
 * Collects one article's text fragments, images and subheadings, each keyed by an integer tag.
 * Each addElement call does two things. It appends the cleaned text to a single space-joined
 * string for that tag in elements. It also records the text as a separate entry in that tag's list
 * in rawData, so the two views grow together. Favorite.parseFavorite later reads both views, along
 * with the images, subheadings and signature.
 */
package it.taldalor.flipper.models;

import it.taldalor.utility.SerializableSparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

// class that holds the article
// tag is the identifier for each element:
//     1 >> testo
//     2 >> titolo
//     3 >> sottotitolo (SUBHEADING)
//     4 >> sottotitolo (SUBHEAD)
public class ArticleRaw implements Serializable {

    private int id;
    /**
     * Holds one string per tag: every fragment added under that tag, joined with single spaces.
     */
    private SerializableSparseArray<String> elements;
    private SerializableSparseArray<Image> images;

    private ArrayList<String> subheadingsArray;
    /**
     * Keeps the same fragments per tag, unjoined, in the order they arrived.
     */
    private HashMap<Integer, List<String>> rawData;
    private String signature;

    public ArticleRaw() {
        super();

        elements = new SerializableSparseArray<>();
        images = new SerializableSparseArray<>();
        subheadingsArray = new ArrayList<>();
        rawData = new HashMap<>();
    }

    public void addElement(int tag, String text) {
        // These literals are backslash-letter text sequences, not control characters. The text
        // "\r\n" becomes a space, a lone "\r" is dropped and "\n" becomes a space.
        text = text.replace("\\r\\n", " ");
        text = text.replace("\\r", "");
        text = text.replace("\\n", " ");

        String s;
        // Example: adding "A" then "B" under tag 1 leaves elements at "A B" and rawData at ["A",
        // "B"].
        if ((s = elements.get(tag)) == null) {
            elements.put(tag, text);
        } else {
            elements.remove(tag);
            String string = s + " " + text;
            elements.put(tag, string);
        }

        if (rawData.containsKey(tag)) {
            // If the tag is present but its list is null, the map is left as it is, so the
            // fragment is recorded only in elements.
            if (rawData.get(tag) != null) {
                List<String> list = rawData.get(tag);
                list.add(text);

                rawData.put(tag, list);
            }
        } else {
            rawData.put(tag, new ArrayList<>(Collections.singletonList(text)));
        }
    }

    /**
     * Adding a second image with the same id replaces the first.
     */
    public void addImage(int id, String pathImage, String caption) {
        Image image = new Image();
        image.setCaption(caption);
        image.setPath(pathImage);
        images.put(id, image);
    }

    public SerializableSparseArray<Image> getImages() {
        return images;
    }

    public void addSubheading(String s) {
        subheadingsArray.add(s);
    }

    public ArrayList<String> getSubheadings() {
        return subheadingsArray;
    }

    public SerializableSparseArray<String> getElements() {
        return elements;
    }

    public HashMap<Integer, List<String>> getRawData() {
        return rawData;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public static class Image implements Serializable {
        public String path;
        public String caption;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }
    }
}
