/*
 * Expert-video card rendered with the VIDEO_EXPERT view type under the heading "VIDÉOS EXPERT".
 */
package com.elvilor.effaclar.gson;

import com.elvilor.effaclar.wall.item.ViewType;
import com.elvilor.effaclar.wall.item.WallItem;

public class VideosExpert extends VideoCard {

    @Override
    public WallItem getWallItemClass() {
        return new WallItem(this) {
            @Override
            public int getViewType() {
                return ViewType.VIDEO_EXPERT.getId();
            }
        };
    }

    @Override
    public String getCardTitle() {
        return "VIDÉOS EXPERT";
    }

    /**
     * Returns the title, so the message and the title always show the same text.
     */
    @Override
    public String getMessage() {
        return getTitle();
    }

}
