/*
 * Wraps a MoodHeader card but reports HOW_YOU_FEELING_NOT_USED, a view type that uses the mood
 * header layout.
 */
package com.elvilor.effaclar.wall.item;

import com.elvilor.effaclar.gson.MoodHeader;

public class MoodHeaderWallItem extends WallItem<MoodHeader> {

    public MoodHeaderWallItem(MoodHeader card) {
        super(card);
    }

    @Override
    public int getViewType() {
        return ViewType.HOW_YOU_FEELING_NOT_USED.getId();
    }
}
