/*
 * Wraps an AcneUnderstanding card as a wall item and reports the ACNE_UNDERSTANDING view type id,
 * which uses the simple card layout.
 */
package com.elvilor.effaclar.wall.item;

import com.elvilor.effaclar.gson.AcneUnderstanding;

public class AcneUnderstandingWallItem extends WallItem<AcneUnderstanding> {

    private AcneUnderstanding mAcneUnderstanding;

    public AcneUnderstandingWallItem(AcneUnderstanding card) {
        super(card);
    }

    public int getViewType() {
        return ViewType.ACNE_UNDERSTANDING.getId();
    }
}
