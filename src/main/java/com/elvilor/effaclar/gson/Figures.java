/*
 * Gson-filled card where the answer key supplies the displayed title and answer_text supplies the
 * main text, under the fixed heading "LES CHIFFRES", rendered by FiguresWallItem.
 */
package com.elvilor.effaclar.gson;

import com.google.gson.annotations.SerializedName;
import com.elvilor.effaclar.wall.item.FiguresWallItem;
import com.elvilor.effaclar.wall.item.WallItem;

public class Figures extends Card {
    @SerializedName("answer")
    private String answer;
    @SerializedName("answer_text")
    private String answerText;

    public String getAnswer() {
        return answer;
    }

    public String getAnswerText() {
        return answerText;
    }

    @Override
    public WallItem getWallItemClass() {
        return new FiguresWallItem(this);
    }

    @Override
    public String getCardTitle() {
        return "LES CHIFFRES";
    }

    /**
     * Overrides the inherited title, so the displayed title is answer; a missing answer key gives
     * a null title.
     */
    @Override
    public String getTitle() {
        return getAnswer();
    }

    @Override
    public CharSequence getMainText() {
        return getAnswerText();
    }
}
