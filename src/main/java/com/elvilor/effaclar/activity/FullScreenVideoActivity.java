/*
 * Plays a video URI full screen from a given position and hands the position back when it closes.
 * startActivity stores the calling VideosHolder in a static field before launching, while
 * startActivityForResult leaves that field as it is. Pressing back pauses the video, reports the
 * position less one second to the holder, then stops playback. Reaching the end reports 0 and
 * finishes. The static holder is used for one handoff and then cleared.
 */
package com.elvilor.effaclar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.elvilor.effaclar.EBaseActivity;
import com.elvilor.effaclar.R;
import com.elvilor.effaclar.wall.item.holders.VideosHolder;

public class FullScreenVideoActivity extends EBaseActivity {
    //--------------------------------
    // Class declarations
    //--------------------------------

    private VideoView videoView;

    public static final int REQUEST_CODE = 1;

    /**
     * Set only by startActivity and cleared after one handoff, so a later close of this screen
     * reports nothing.
     */
    private static VideosHolder videosHolder;

    private static final String SEEK_TO = "SEEK_TO";
    private static final String URI = "URI";

    public static void startActivity(VideosHolder videosHolder, Context context, int seekTo, Uri videoUri) {
        FullScreenVideoActivity.videosHolder = videosHolder;
        Intent intent = new Intent(context, FullScreenVideoActivity.class);
        intent.putExtra(SEEK_TO, seekTo);
        // Uri is Parcelable, so onCreate reads it back with getParcelableExtra.
        intent.putExtra(URI, videoUri);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity context, int seekTo, Uri videoUri) {
        Intent intent = new Intent(context, FullScreenVideoActivity.class);
        intent.putExtra(SEEK_TO, seekTo);
        intent.putExtra(URI, videoUri);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    //--------------------------------
    // Lifecycle
    //--------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Hide top bar for full screen view
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        setContentView(R.layout.activity_full_screen_video);

        Uri videoURI = getIntent().getParcelableExtra(URI);
        // Defaults to 0, the start of the video, when the extra is missing.
        final int seekTo = getIntent().getIntExtra(SEEK_TO, 0);

        videoView = (VideoView) findViewById(R.id.video);
        videoView.setVideoURI(videoURI);
        // Seeking and starting wait for onPrepared, when the media is ready to play.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.seekTo(seekTo);
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reports position 0, and true skips stopPlayback since playback has already
                // ended.
                resumeVideoInViewHolder(0, true);
                FullScreenVideoActivity.this.finish();
            }
        });

        //The "exit fullscreen" button is hidden but still goes back when clicked
        findViewById(R.id.fullscreen_butt).setVisibility(View.INVISIBLE);
        findViewById(R.id.fullscreen_butt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Pausing first stops the position from moving before it is read.
        videoView.pause();
        // Reports one second earlier than the pause point: pausing at 12,500 ms gives 11,500, and
        // pausing at 400 ms gives -600.
        resumeVideoInViewHolder(videoView.getCurrentPosition() - 1000, false);
        super.onBackPressed();
    }

    private void resumeVideoInViewHolder(int pos, boolean finished) {
        // Null after a previous handoff or when the screen was opened only through
        // startActivityForResult, and in that case nothing is reported or stopped.
        if (videosHolder != null) {
            videosHolder.resumingFromFullScreen(pos);
            //if video finished playing, then it was already stopped automatically, else stop it:
            if (!finished) {
                videoView.stopPlayback();
            }
            videosHolder = null;
        }
    }

}
