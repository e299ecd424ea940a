/*
 * Base activity for an article screen that holds the shown favourite and reads its headline and
 * text aloud through one lazily created TextToSpeech, with the activity itself as init listener.
 * speak() toggles reading, and setSpeaking is an empty hook a subclass overrides to show that
 * state. Reading stops on pause, and on destroy the engine is shut down and dropped, so a later
 * speak() creates a new one.
 */
package it.taldalor.flipper.article;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import androidx.appcompat.app.AppCompatActivity;

import it.taldalor.flipper.models.Favorite;

import java.util.Locale;

import org.jsoup.Jsoup;

/**
 * Base of the article screen: the article shown (and whether it is a favourite) and its reading by text to speech
 */
public abstract class AbsActivityArticle extends AppCompatActivity implements TextToSpeech.OnInitListener {

    protected Favorite favorite;
    protected boolean isFavorite;
    protected TextToSpeech textToSpeech;

    public TextToSpeech getTextToSpeech(Context context, TextToSpeech.OnInitListener listener) {
        if (textToSpeech == null)
            textToSpeech = new TextToSpeech(context, listener);
        return textToSpeech;
    }

    // reads the article aloud, or stops reading it
    public void speak() {
        TextToSpeech tts = getTextToSpeech(this, this);
        if (tts.isSpeaking()) {
            tts.stop();
            setSpeaking(false);
            return;
        }
        // Jsoup strips the HTML markup; the headline gets ". " so it is read as its own sentence.
        // favorite must be set before speak() is called.
        String text = Jsoup.parse((favorite.getHeadline() == null ? "" : favorite.getHeadline() + ". ")
                + (favorite.getText() == null ? "" : favorite.getText())).text();
        int max = TextToSpeech.getMaxSpeechInputLength();
        // The text goes in chunks no longer than the engine's input limit: the first flushes
        // anything queued and the rest append. For example, with a limit of 4000, a 9000-character
        // text goes as 0–4000, 4000–8000 and 8000–9000, with ids article0, article4000 and
        // article8000.
        for (int i = 0; i < text.length(); i += max)
            tts.speak(text.substring(i, Math.min(text.length(), i + max)), i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, "article" + i);
        setSpeaking(true);
    }

    public void setSpeaking(boolean speaking) {
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS && textToSpeech != null)
            textToSpeech.setLanguage(Locale.ITALIAN);
    }

    @Override
    protected void onPause() {
        if (textToSpeech != null)
            textToSpeech.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (textToSpeech != null)
            textToSpeech.shutdown();
        textToSpeech = null;
        super.onDestroy();
    }
}
