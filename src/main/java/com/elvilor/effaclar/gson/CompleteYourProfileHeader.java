/*
 * A card with no fields of its own whose only override yields a CompleteYourProfileWallItem built
 * around it.
 */
package com.elvilor.effaclar.gson;

import com.elvilor.effaclar.wall.item.CompleteYourProfileWallItem;
import com.elvilor.effaclar.wall.item.WallItem;

public class CompleteYourProfileHeader extends Card {
    @Override
    public WallItem getWallItemClass() {
        return new CompleteYourProfileWallItem(this);
    }
}
