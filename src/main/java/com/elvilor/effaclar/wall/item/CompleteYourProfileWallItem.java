/*
 * Wraps the complete-your-profile header card and reports COMPLETE_YOUR_PROFILE_HEADER, whose
 * layout is the profile header layout rather than the simple card.
 */
package com.elvilor.effaclar.wall.item;

import com.elvilor.effaclar.gson.CompleteYourProfileHeader;

public class CompleteYourProfileWallItem extends WallItem<CompleteYourProfileHeader> {

    public CompleteYourProfileWallItem(CompleteYourProfileHeader card) {
        super(card);
    }

    @Override
    public int getViewType() {
        return ViewType.COMPLETE_YOUR_PROFILE_HEADER.getId();
    }
}
