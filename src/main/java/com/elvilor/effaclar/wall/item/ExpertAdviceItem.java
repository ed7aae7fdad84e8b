/*
 * Wraps an ExpertAdvice card and reports the EXPERT_ADVICE view type, which uses the simple card
 * layout.
 */
package com.elvilor.effaclar.wall.item;

import com.elvilor.effaclar.gson.ExpertAdvice;

public class ExpertAdviceItem extends WallItem<ExpertAdvice> {

    private ExpertAdvice mExpert;

    public ExpertAdviceItem(ExpertAdvice card) {
        super(card);
    }

    public int getViewType() {
        return ViewType.EXPERT_ADVICE.getId();
    }
}
