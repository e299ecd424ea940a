/*
 * Adds a font-size panel with a SeekBar to an activity's decor view, hidden until show(y) places
 * it. Each slider change reports the size to a SettingsViewEvents listener as an offset from
 * DEFAULT_FONT_SIZE. The value is saved to the default SharedPreferences once the slider has been
 * still for one second, and saved again on onDestroy. onCreate must run before any other method,
 * and the listener must be set before the slider moves or the panel is hidden, since both call it
 * without a null check.
 */
package it.taldalor.flipper.article;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import it.taldalor.flipper.R;

import timber.log.Timber;

public class SettingsView implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "SettingsView";
    private static final String SAVE_CURRENT_FONTSIZE = "SAVE_CURRENT_FONTSIZE";
    private View view;
    private SeekBar progressText;
    private SettingsViewEvents onSettingsViewEvents;
    private int currentFontSize;
    private Handler handler;
    private boolean isVisible = false;
    /**
     * Midpoint of the 0 to 10 slider range, so listeners receive offsets from -5 to +5.
     */
    public static final int DEFAULT_FONT_SIZE = 5;

    public interface SettingsViewEvents {
        void textSizeChanged(int progress);

        void close();
    }

    public void onCreate(Activity context) {
        handler = new Handler(context.getMainLooper());
        ViewGroup mContentView = (ViewGroup) context.getWindow().getDecorView();
        // The parent supplies layout params while attachToRoot is false, so the view is added by
        // hand on the next line.
        view = LayoutInflater.from(context).inflate(R.layout.activity_article_settings, mContentView, false);
        mContentView.addView(view);
        view.setVisibility(View.GONE);
        progressText = (SeekBar) view.findViewById(R.id.progressText);
        // Runs before the change listener is attached, so restoring the saved value fires no
        // textSizeChanged.
        loadFontSize();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        progressText.setOnSeekBarChangeListener(this);

    }

    public void loadFontSize() {
        // Falls back to 5 when nothing is saved yet.
        currentFontSize = PreferenceManager.getDefaultSharedPreferences(view.getContext()).getInt(SAVE_CURRENT_FONTSIZE, DEFAULT_FONT_SIZE);
        progressText.setProgress(currentFontSize);
        progressText.setMax(10);
    }


    public void setOnSettingsViewEvents(SettingsViewEvents listener) {
        this.onSettingsViewEvents = listener;
    }

    /**
     * Replaces the layout params with a full-size frame whose top margin is y; with y = 300 the
     * panel starts 300 px down.
     */
    public void show(int y) {
        view.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, y, 0, 0);
        view.setLayoutParams(lp);
        view.requestLayout();
        isVisible = true;
    }

    public void hide() {
        // The listener is told before the panel disappears.
        onSettingsViewEvents.close();
        view.setVisibility(View.GONE);
        isVisible = false;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void onDestroy() {
        // Saves immediately, then cancels any pending delayed save, which would otherwise repeat
        // it.
        saveFontSize();
        handler.removeCallbacksAndMessages(null);
        handler = null;
        this.view = null;

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        progress = seekBar.getProgress();
        // Reduces to currentFontSize = progress; for progress 7 the listener receives 2.
        currentFontSize = currentFontSize + (progress - currentFontSize);
        onSettingsViewEvents.textSizeChanged(currentFontSize - DEFAULT_FONT_SIZE);
        // Each change cancels the previous pending save and schedules a new one, so only the last
        // value after a one-second pause is written.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveFontSize();
            }
        }, 1000);
    }

    public void saveFontSize() {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(view.getContext());
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(SAVE_CURRENT_FONTSIZE, currentFontSize);
            // apply writes asynchronously. Any exception here is only logged, and the size is then
            // not stored.
            editor.apply();
            Timber.d("Salvato dimensione font " + currentFontSize);
        } catch (Exception ex) {
            Timber.e("Errore durante il salvataggio delle dimensioni del font");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public int getCurrentFontSize() {
        return currentFontSize;
    }
}
