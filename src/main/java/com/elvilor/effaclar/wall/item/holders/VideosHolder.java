/*
 * Plays a video card inline and keeps its playback position while the row is recycled and across a
 * trip to full screen. The first setItem does the full setup: it sizes the view to the screen
 * width using the thumbnail's aspect ratio, points the player at a raw resource, and wires the
 * prepared and completion listeners. Later binds only seek to the saved position, unless that
 * position is zero or the card changed, in which case setup runs again. Tapping the row toggles
 * play and pause, and play first has the adapter pause and save the other videos so only one
 * plays. The shared position field is written by unbound, savePosition and completion and read by
 * seekTo.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.FullScreenVideoActivity;
import com.elvilor.effaclar.gson.CardsSingleton;
import com.elvilor.effaclar.gson.VideoCard;
import com.elvilor.effaclar.utils.VideoUtils;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.WallItem;

import java.io.File;

public class VideosHolder extends BaseHolder {

    private final VideoView videoView;
    private final TextView mMessage;
    private final TextView mVideoTitle;
    private final TextView mCardTitle;
    private final ImageView mTogglePlay;
    private WallItem mItem;
    /**
     * Playback position in milliseconds; 0 means not played yet or played to the end, which makes
     * the next setItem redo the setup.
     */
    public int position;
    private final ImageView mThumbnail;
    private final ImageView mFullScreen;
    private final View mOverlay;
    /**
     * True once setItem has run the setup for this holder, not a report on the media player's own
     * prepared state.
     */
    private boolean isPrepared;
    /**
     * Screen width in pixels, cached after the first lookup; 0 means not measured yet.
     */
    private int screenWidth = 0;

    public VideosHolder(ViewGroup parent, final View itemView, WallAdapter adapter) {
        super(parent, itemView, adapter);

        videoView = (VideoView) itemView.findViewById(R.id.videoView);
        mMessage = (TextView) itemView.findViewById(R.id.message);
        mVideoTitle = (TextView) itemView.findViewById(R.id.v_title);
        mCardTitle = (TextView) itemView.findViewById(R.id.card_title);
        mThumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        mTogglePlay = (ImageView) itemView.findViewById(R.id.toggle_play);
        mFullScreen = (ImageView) itemView.findViewById(R.id.fullscreen_butt);
        mFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses this video and the others before handing the current millisecond position
                // and the source uri to the full-screen activity.
                videoView.pause();
                mAdapter.pauseAndSaveAllVideosPositionsExcept(VideosHolder.this);
                FullScreenVideoActivity.startActivity(VideosHolder.this, itemView.getContext(), videoView.getCurrentPosition(), uri);
            }
        });
        mOverlay = itemView.findViewById(R.id.overlay);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row toggles between playing and paused.
                if (videoView.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });
    }

    public int getScreenWidth(Context context) {
        // Looked up only once per holder and reused by every later call.
        if (screenWidth == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        }
        return screenWidth;
    }

    public void play() {
        // Other videos are paused and their positions saved before this one starts.
        mAdapter.pauseAndSaveAllVideosPositionsExcept(this);
        videoView.start();
        mTogglePlay.setVisibility(View.INVISIBLE);
        mCardTitle.setVisibility(View.INVISIBLE);
        mMessage.setVisibility(View.INVISIBLE);
        mVideoTitle.setVisibility(View.INVISIBLE);
        mOverlay.setVisibility(View.INVISIBLE);
        mThumbnail.setVisibility(View.INVISIBLE);
        mFullScreen.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the controls again but leaves the thumbnail as it is.
     */
    private void setAllVisible() {
        mTogglePlay.setVisibility(View.VISIBLE);
        mMessage.setVisibility(View.VISIBLE);
        mCardTitle.setVisibility(View.VISIBLE);
        mVideoTitle.setVisibility(View.VISIBLE);
        mOverlay.setVisibility(View.VISIBLE);
        mFullScreen.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setItem(WallItem item) {
        // Worked out before mItem is replaced; false on the first bind because mItem is still
        // null.
        final boolean otherCard = mItem != null && !mItem.getCard().equals(item.getCard());
        mItem = item;
        VideoCard card = ((VideoCard)item.getCard());

        if (!isPrepared) {
            mTogglePlay.setVisibility(View.VISIBLE);
            mMessage.setVisibility(View.VISIBLE);
            mVideoTitle.setVisibility(View.VISIBLE);
            mOverlay.setVisibility(View.VISIBLE);
            mFullScreen.setVisibility(View.INVISIBLE);
            final ViewGroup.LayoutParams params = videoView.getLayoutParams();
            final String filename = VideoUtils.getFilenameFromVideoCard(card);

            // Read only the thumbnail's dimensions to size the video view to the screen width
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(new File(itemView.getContext().getFilesDir(), "video_thumbs"), filename).getAbsolutePath(), opts);
            // The thumbnail's height-to-width ratio sets the height: a 640x360 thumbnail gives
            // 0.5625, and on a 1080 px screen the height is 607.5, cut to 607.
            float ratio = (float) opts.outHeight / opts.outWidth;
            float height = getScreenWidth(itemView.getContext()) * ratio;
            params.height = (int) height;
            params.width = getScreenWidth(itemView.getContext());
            videoView.setLayoutParams(params);

            // Kept in a field so the full-screen button can pass the same source on.
            uri = Uri.parse("android.resource://" +
                    itemView.getContext().getApplicationContext().getPackageName() +
                    "/raw/" + filename);
            videoView.setVideoURI(uri);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The thumbnail bitmap is decoded in full only after the media is prepared,
                    // and each time it is prepared.
                    Bitmap bmThumbnail = BitmapFactory.decodeFile(new File(new File(itemView.getContext().getFilesDir(), "video_thumbs"), filename).getAbsolutePath());
                    mThumbnail.setImageBitmap(bmThumbnail);
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mTogglePlay.setVisibility(View.VISIBLE);
                    mMessage.setVisibility(View.VISIBLE);
                    mCardTitle.setVisibility(View.VISIBLE);
                    mVideoTitle.setVisibility(View.VISIBLE);
                    mOverlay.setVisibility(View.VISIBLE);
                    mThumbnail.setVisibility(View.VISIBLE);
                    mFullScreen.setVisibility(View.INVISIBLE);
                    // Resetting to 0 makes the next bind do the full setup again.
                    position = 0;
                }
            });
            isPrepared = true;

        } else {
            // Never played, finished, or saved for another card: clear the position and the flag
            // and run the full setup once more. The recursion stops because that branch sets
            // isPrepared back to true.
            if (position == 0 || otherCard) {
                position = 0;
                isPrepared = false;
                setItem(item);
            } else {
                // Same card with a saved position: resume where it stopped without setting it up
                // again.
                videoView.seekTo(position);
            }

        }
        mVideoTitle.setText(card.getTitle());
        mMessage.setText(card.getMessage());
        // The card type's localised title comes from the shared cards lookup.
        mCardTitle.setText(CardsSingleton.getInstance().getCardType(card.getCardType()).getLocalisedTitle());
    }

    private Uri uri;

    @Override
    public void unbound() {
        // Stores the position before the controls are reset, so a later setItem can seek back to
        // it.
        position = videoView.getCurrentPosition();

        setAllVisible();
    }

    public void seekTo() {
        videoView.seekTo(position);
    }

    public void resumingFromFullScreen(int pos) {
        // Seeks to the position the full-screen player reached, records it, plays on, then has the
        // adapter restore the other videos' positions.
        videoView.seekTo(pos);
        position = pos;
        videoView.start();
        mAdapter.restoreAllVideosPositionsExcept(this);
    }

    /**
     * Shows the play toggle and overlay again but keeps the titles and message hidden.
     */
    public void pause() {
        videoView.pause();
        mTogglePlay.setVisibility(View.VISIBLE);
        mOverlay.setVisibility(View.VISIBLE);
        mFullScreen.setVisibility(View.INVISIBLE);
    }

    public void savePosition() {
        if (videoView != null)
            position = videoView.getCurrentPosition();
    }
}
