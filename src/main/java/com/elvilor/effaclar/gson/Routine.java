package com.elvilor.effaclar.gson;

import com.google.gson.annotations.SerializedName;
import com.elvilor.effaclar.wall.item.RoutineWallItem;
import com.elvilor.effaclar.wall.item.WallItem;

import java.io.Serializable;
import java.util.List;

/**
 * Routine card (card type 9): the steps of the daily skin routine, one card per gender. The
 * wall previews the first stage and the pull-up panel lists them all.
 */
public class Routine extends Card {

    /**
     * Filled by CardsSingleton from the "stages" array of cards.json, and read back by plain Gson
     * when the saved history is reloaded.
     */
    @SerializedName("stages")
    private List<Stage> stages;

    public List<Stage> getStages() {
        return stages;
    }

    public void setStages(List<Stage> stages) {
        this.stages = stages;
    }

    @Override
    public WallItem getWallItemClass() {
        return new RoutineWallItem(this);
    }

    @Override
    public CharSequence getMainText() {
        // The first stage's message, as the wall card shows it. No stages gives "".
        return stages == null || stages.isEmpty() ? "" : stages.get(0).getMessage();
    }

    @Override
    public String getCardTitle() {
        return "MA ROUTINE";
    }

    /**
     * One step of the routine: a short title, the instruction and why it matters.
     */
    public static class Stage implements Serializable {

        @SerializedName("title")
        private String title;

        @SerializedName("message")
        private String message;

        @SerializedName("explanation")
        private String explanation;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getExplanation() {
            return explanation;
        }
    }
}
