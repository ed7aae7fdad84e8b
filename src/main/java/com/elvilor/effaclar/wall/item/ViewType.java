/*
 * Defines each kind of wall card as an enum constant that pairs a numeric view-type id with a
 * layout resource and the card class it displays. Constants built with two arguments take their
 * ordinal as their id. Those given three arguments keep the explicit number, so ids stay distinct
 * only while the ordinals stay below 99. getViewTypeFromId turns an id back into its constant.
 */
package com.elvilor.effaclar.wall.item;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.gson.AcneUnderstanding;
import com.elvilor.effaclar.gson.AddAppointmentReminder;
import com.elvilor.effaclar.gson.AddContactReminder;
import com.elvilor.effaclar.gson.Advice;
import com.elvilor.effaclar.gson.AppointmentReminder;
import com.elvilor.effaclar.gson.Article;
import com.elvilor.effaclar.gson.Card;
import com.elvilor.effaclar.gson.Challenge;
import com.elvilor.effaclar.gson.CompleteYourProfileHeader;
import com.elvilor.effaclar.gson.EncouragementType1;
import com.elvilor.effaclar.gson.EncouragementType2;
import com.elvilor.effaclar.gson.ExpertAdvice;
import com.elvilor.effaclar.gson.Figures;
import com.elvilor.effaclar.gson.GoldenRules;
import com.elvilor.effaclar.gson.MoodHeader;
import com.elvilor.effaclar.gson.ProductCard;
import com.elvilor.effaclar.gson.Routine;
import com.elvilor.effaclar.gson.RoutineHeader;
import com.elvilor.effaclar.gson.TrueOrFalse;
import com.elvilor.effaclar.gson.VideosExpert;
import com.elvilor.effaclar.gson.VideosUsage;

public enum ViewType {

    /**
     * Constants from here to ROUTINE_HEADER have no explicit id, so inserting, removing or
     * reordering any of them shifts the ids of all that follow. ARTICLE is 0 and ROUTINE_HEADER is
     * 16.
     */
    ARTICLE(R.layout.new_wall_item_simple, Article.class),
    EXPERT_ADVICE(R.layout.new_wall_item_simple, ExpertAdvice.class),
    TRUE_OR_FALSE(R.layout.new_wall_item_question, TrueOrFalse.class),
    FIGURES(R.layout.new_wall_item_simple, Figures.class),
    ACNE_UNDERSTANDING(R.layout.new_wall_item_simple, AcneUnderstanding.class),
    ADVICE(R.layout.new_wall_item_simple, Advice.class),
    VIDEO_EXPERT(R.layout.new_wall_item_simple, VideosExpert.class),
    VIDEO_USAGE(R.layout.new_wall_item_simple, VideosUsage.class),
    GOLDEN_RULES(R.layout.new_wall_item_simple, GoldenRules.class),
    ROUTINE(R.layout.new_wall_item_simple, Routine.class),

    COMPLETE_YOUR_PROFILE_HEADER(R.layout.wall_item_complete_profile_header,
            CompleteYourProfileHeader.class),
    /**
     * These constants carry a null card class, so getCardClass returns null for them.
     */
    DERMATOLOGIST_VISIT_NOT_USED(R.layout.wall_item_routine_header, null),
    NO_TREATMENT_NOT_USED(R.layout.wall_item_routine_header, null),
    APPOINTMENT_PLANNED_NOT_USED(R.layout.wall_item_routine_header, null),
    HOW_YOU_FEELING_NOT_USED(R.layout.wall_item_mood_header, null),
    THIS_WEEK_NOT_USED(R.layout.wall_item_routine_header, null),
    ROUTINE_HEADER(R.layout.wall_item_routine_header, RoutineHeader.class),

    /**
     * Explicit ids start here: PRODUCT uses 150 and the rest use 99 to 105, none of which the
     * ordinals 0 to 16 above reach.
     */
    PRODUCT(150, R.layout.new_wall_item_simple, ProductCard.class),

    CHALLENGE(99, R.layout.wall_item_challenge_header, Challenge.class),
    MOOD_HEADER(100, R.layout.wall_item_mood_header, MoodHeader.class),
    ENCOURAGEMENT_TYPE_1(101, R.layout.wall_item_encouragement_type_1_header, EncouragementType1.class),
    APPOINTMENT_REMINDER(102, R.layout.wall_item_appointment_reminder, AppointmentReminder.class),
    ADD_CONTACT_REMINDER(103, R.layout.wall_item_reminder, AddContactReminder.class),
    ADD_APPOINTMENT_REMINDER(104, R.layout.wall_item_reminder, AddAppointmentReminder.class),
    ENCOURAGEMENT_TYPE_2(105, R.layout.wall_item_encouragement_type_1_header, EncouragementType2.class);



    /**
     * Performs a linear scan comparing each constant's getId, so both explicit and ordinal ids
     * resolve. An unknown id such as 50 returns null rather than throwing, and callers must check
     * for that.
     */
    public static ViewType getViewTypeFromId(int id) {
        for (ViewType type : values()) {
            if (type.getId() == id) return type;
        }
        return null;
    }

    /**
     * -1 marks that no explicit id was given; getId then falls back to the ordinal.
     */
    private int id = -1;
    private int layoutId;
    private final Class<? extends Card> cardClass;

    ViewType(int layoutId, Class<? extends Card> cardClass) {
        this.layoutId = layoutId;
        this.cardClass = cardClass;
    }

    /**
     * Delegates to the two-argument constructor and only then overwrites the -1 sentinel.
     */
    ViewType(int id, int layoutId, Class<? extends Card> cardClass) {
        this(layoutId, cardClass);
        this.id = id;
    }

    public int getId() {
        // For example, TRUE_OR_FALSE has no explicit id and returns its ordinal 2, while CHALLENGE
        // returns 99.
        return id < 0 ? ordinal() : id;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public Class<? extends Card> getCardClass() {
        return cardClass;
    }
}
