/*
 * Wall row for a video card whose more button plays a bundled raw video full screen; setItem
 * builds the resource URI and setSide wires the button to it.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.elvilor.effaclar.activity.FullScreenVideoActivity;
import com.elvilor.effaclar.gson.VideoCard;
import com.elvilor.effaclar.utils.VideoUtils;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.WallItem;

public class NewVideoHolder extends NewWallItemSimpleHolder {

    private Uri uri;

    public NewVideoHolder(ViewGroup recyclerView, View itemView, WallAdapter wallAdapter) {
        super(recyclerView, itemView, wallAdapter);
    }

    @Override
    public void setItem(WallItem item) {
        super.setItem(item);
        String filename = VideoUtils.getFilenameFromVideoCard((VideoCard) item.getCard());
        uri = Uri.parse("android.resource://" + itemView.getContext().getApplicationContext().getPackageName() + "/raw/" + filename);
    }

    @Override
    public NewWallItemSimpleHolder setSide(Side side) {
        super.setSide(side);
        // The listener reads uri at click time, so it plays whatever the latest setItem bound,
        // even if setSide ran first.
        getMore().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullScreenVideoActivity.startActivity(null, itemView.getContext(), 0, uri);
            }
        });
        return this;
    }

}
