/*
 * Quiz card whose answer key says whether the statement is true and whose answer_text becomes the
 * main text, shown under "VRAI OU FAUX" through TrueFalseWallItem.
 */
package com.elvilor.effaclar.gson;

import com.google.gson.annotations.SerializedName;
import com.elvilor.effaclar.wall.item.TrueFalseWallItem;
import com.elvilor.effaclar.wall.item.WallItem;

public class TrueOrFalse extends Card {

    @SerializedName("answer")
    private String answer;

    @SerializedName("answer_text")
    private String answerText;

    public TrueOrFalse() {
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnswerText() {
        return answerText;
    }

    /**
     * Matches "true" in any letter case, so "TRUE" and "True" give true, while every other value,
     * including "vrai", gives false.
     */
    public boolean isTrue() {
        // Compares answer, ignoring case. Throws NullPointerException when answer is absent.
        return answer.equalsIgnoreCase("true");
    }

    @Override
    public WallItem getWallItemClass() {
        return new TrueFalseWallItem(this);
    }

    @Override
    public CharSequence getMainText() {
        return getAnswerText();
    }

    @Override
    public String getCardTitle() {
        return "VRAI OU FAUX";
    }

}
