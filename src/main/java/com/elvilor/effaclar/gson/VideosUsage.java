/*
 * Specializes VideoCard so its wall item reports the VIDEO_USAGE view type and the card shows a
 * fixed title; each getWallItemClass call builds a new item.
 */
package com.elvilor.effaclar.gson;

import com.elvilor.effaclar.wall.item.ViewType;
import com.elvilor.effaclar.wall.item.WallItem;

public class VideosUsage extends VideoCard {

    @Override
    public WallItem getWallItemClass() {
        return new WallItem(this) {
            @Override
            public int getViewType() {
                return ViewType.VIDEO_USAGE.getId();
            }
        };
    }

    @Override
    public String getCardTitle() {
        return "VIDÉOS UTILISATEURS";
    }
}
