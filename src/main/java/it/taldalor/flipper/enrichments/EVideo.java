/*
 * Plays the URL of the first item of the Enrichment from the "enrichment" extra in a VideoView
 * with a MediaController. onCreate shows a blocking progress dialog, binds the views and starts a
 * worker thread on this activity. run then hands the player setup back to the UI thread. The
 * dialog is dismissed when the player is prepared, on a playback error, or by chiudiMaschera,
 * which also interrupts the worker and finishes the activity. The close button, the back key and
 * the error alert's Ok all end through chiudiMaschera.
 */
package it.taldalor.flipper.enrichments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import it.taldalor.flipper.R;
import it.taldalor.flipper.models.enrichments.Enrichment;
import it.taldalor.utility.FullScreenActivity;

import timber.log.Timber;

public class EVideo extends FullScreenActivity implements Runnable
{
    private static final String TAG = "ELink";

    // UI references.
    private VideoView media_video;
    private ImageView btn_close;

    // Url del video
    private String url;
    private Thread videoThread;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The dialog is shown before the layout is set, so loading is covered from the start. It
        // stays up until onPrepared, onError or chiudiMaschera dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Video");
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progressDialog.setOnCancelListener(dialog ->
        {
            // user choose to cancel progressdialog
            chiudiMaschera();
        });

        progressDialog.show();

        //recupero l'intent e tutti i suoi oggetti
        Intent intent = getIntent();
        Enrichment enrichment = (Enrichment) intent.getSerializableExtra("enrichment");
        setContentView(R.layout.activity_evideo);

        // UI references.
        media_video = findViewById(R.id.media_video);
        btn_close = findViewById(R.id.btn_close);

        // With no items, chiudiMaschera dismisses the dialog already on screen before finishing,
        // and no worker thread is started.
        if (enrichment.getItemCount() == 0)
        {
            chiudiMaschera();
            return;
        }

        //prendiamo solo il primo elemento dell'Enrichment
        final Enrichment.Item item = enrichment.getItem(0);
        url = item.getUrl();

        //chiudiamo l'activity in caso la maschera sia clicccata sul bottone.
        btn_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));

                chiudiMaschera();
            }
        });

        // The worker runs this activity's run method, and videoThread is kept so chiudiMaschera
        // can interrupt it.
        videoThread = new Thread(this);
        videoThread.start();

        hide();
    }

    @Override
    public void onBackPressed()
    {
        chiudiMaschera();
    }

    private void chiudiMaschera()
    {
        // The interrupt only has an effect if it lands before run checks Thread.interrupted().
        // After that point run has already posted the setup.
        if (videoThread != null)
            videoThread.interrupt();

        // The dialog is dismissed before finish() so it does not stay attached to the closing
        // activity.
        if (progressDialog != null)
            progressDialog.dismiss();

        finish();
    }

    @Override
    public void run()
    {
        // Thread.interrupted() also clears the flag. A null or empty URL returns without setting
        // up the player.
        if (url == null || url.equals("") || Thread.interrupted())
            return;

        // VideoView and MediaController must be touched on the main thread, so all setup is posted
        // back there.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MediaController mediaController = new MediaController(EVideo.this);
                mediaController.setAnchorView(media_video);
                media_video.setMediaController(mediaController);
                media_video.setVideoURI(Uri.parse(url));
                media_video.requestFocus();
                media_video.start();

                // Returning true marks the error as handled, so the VideoView does not then call
                // an OnCompletionListener. The loading dialog is replaced by a non-cancelable
                // alert whose Ok closes the activity.
                media_video.setOnErrorListener(new MediaPlayer.OnErrorListener()
                {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra)
                    {
                        Timber.e("Error Listener Media Video");

                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (progressDialog != null)
                                    progressDialog.dismiss();

                                AlertDialog.Builder builder = new AlertDialog.Builder(EVideo.this);
                                builder.setMessage("Error.");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dialog.dismiss();
                                        chiudiMaschera();
                                    }
                                });
                                builder.show();
                            }
                        });

                        return true;
                    }
                });

                // onPrepared fires once the stream is ready to play, and that is when the loading
                // dialog is taken down.
                media_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mp)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }
                        });
                    }
                });

                Timber.e("URL: " + url);
            }
        });
    }
}
