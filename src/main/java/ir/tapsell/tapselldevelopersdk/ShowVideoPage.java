package ir.tapsell.tapselldevelopersdk;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

/**
 * Plays the video of a suggestion whose action is a PlayVideo string. Playback begins as soon as
 * the page is created.
 */
public class ShowVideoPage extends Activity {
    private VideoView videoView;
    private SuggestedCallToActionsItem suggestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at run time, so it has to define the video and close ids
        // used below.
        setContentView(ResourceHelper.getResourceId(this, "layout", "show_video_page"));
        // The suggestion extra is required, as in WebViewActivity.
        suggestion = (SuggestedCallToActionsItem) getIntent().getSerializableExtra("suggestion");
        videoView = (VideoView) findViewById(ResourceHelper.getResourceId(this, "id", "video"));

        // The page closes when the video ends or the close button is pressed.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });
        findViewById(ResourceHelper.getResourceId(this, "id", "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The action string carries a "PlayVideo:::" prefix; what follows it is the video's URI.
        videoView.setVideoURI(Uri.parse(suggestion.getActionOnClick().replace("PlayVideo:::", "")));
        // VideoView holds this start until its player is prepared, so it can follow setVideoURI
        // directly.
        videoView.start();
    }
}
