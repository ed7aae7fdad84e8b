package com.elvilor.effaclar.utils;

import android.util.Log;

import com.elvilor.effaclar.gson.HalfDay;
import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.model.score.Scorer;

import java.util.List;

/**
 * Class to calculate scores for users routine completing based on their history
 *
 * Every completed routine scores according to the number of consecutive times the user has
 * completed their routine.
 * Routines not completed or not set bring the score down, depending on how many were missed in a row.
 */
public class ScorerHelper {

    /**
     * Run scores, keyed by the run value getScorerFor keeps. Negative runs count NOT_SET half-days
     * in a row, zero follows a NO, and positive runs count completions in a row.
     */
    public static double MINUS_FOUR_CON = -6;
    public static double MINUS_THREE_CON = -5;
    public static double MINUS_TWO_CON = -4;
    public static double MINUS_ONE_CON = -3;

    public static double ZERO_CON = -2;
    public static double ONE_CON = 1;
    public static double TWO_CON = 1;
    public static double THREE_CON = 1.5;
    public static double FOUR_CON = 2;

    /**
     * Helper method to calculate the score for a consecutive number of routine completing/skipping
     * Consecutives > 4 score as 4 and consecutives < -4 score as -4
     *
     * @param consecutive number of consecutives of routine completing/skipping
     * @return score
     */
    public static double getScoreForConsecutive(int consecutive) {
        double score;
        switch (consecutive) {
            case -4:
                score = MINUS_FOUR_CON;
                break;
            case -3:
                score = MINUS_THREE_CON;
                break;
            case -2:
                score = MINUS_TWO_CON;
                break;
            case -1:
                score = MINUS_ONE_CON;
                break;
            case 0:
                score = ZERO_CON;
                break;
            case 1:
                score = ONE_CON;
                break;
            case 2:
                score = TWO_CON;
                break;
            case 3:
                score = THREE_CON;
                break;
            case 4:
                score = FOUR_CON;
                break;
            default:
                // Runs beyond the table clamp to its ends, so a streak of 10 completions scores
                // the same 2 as a streak of 4.
                if(consecutive < -4) {
                    score = MINUS_FOUR_CON;
                } else if(consecutive > 4) {
                    score = FOUR_CON;
                } else {
                    score = 9999999;
                }
                break;
        }
        return score;
    }

    /**
     * Method to calculate max number of points and return it pruned
     *
     * A user can't have more points than n, so the result is capped at n.
     *
     * @param n number of days
     * @return max number of points
     */
    public static double getMaxScore(int n) {
        // The uncapped sum exceeds n from three days on. For n = 3 it is 1 + 1 + 1.5 = 3.5, which
        // is cut to 3. For n = 2 it is 1 + 1 = 2, which is kept.
        double maxScore = getMaxScoreNonRecursive(n);
        if(maxScore > n) {
            maxScore = n;
        }
        return maxScore;
    }

    /* Recursive variant of the max score calculation */
    private static double getMaxScoreRecursive(int n) {
        double score;
        switch (n) {
            case 0:
                score = 0;
                break;
            case 1:
                score = getScoreForConsecutive(n);
                break;
            default:
                if(n%10 == 0) {
                    Log.i("JACK", String.valueOf(n));
                }
                score = ScorerHelper.getMaxScore(n-1) + ScorerHelper.getScoreForConsecutive(n);
                break;
        }
        return score;
    }

    /* Sums the scores for 1..n consecutive completions iteratively */
    private static double getMaxScoreNonRecursive(int n) {
        // Adds the scores for runs n down to 1. An n of 0 or less gives 0.
        double answer = 0;
        while (n >= 1) {
            answer += getScoreForConsecutive(n);
            n--;
        }
        return answer;
    }

    /**
     * Method to get CURRENT score given a profile and a history of routines
     *
     * @param profile used to get medicine frequency
     * @param halfDays history of routines
     * @return scorer
     */
    public static Scorer getScorerFor(Profile profile, List<HalfDay> halfDays) {
        MedicineFrequency frequency = profile.getOverallFrequency();
        Scorer scorer = new Scorer(frequency);

        // With NOTHING the scorer is returned without any score added.
        if(frequency != MedicineFrequency.NOTHING) {
            int consecutive = 0;
            int count = 0;

            // Positions count from the start of the list, offset entries included. Even positions
            // are treated as morning half-days and odd ones as evening.
            for (HalfDay halfDay : halfDays) {
                //Ignore offset
                if (count >= profile.getHalfDayOffset()) {
                    //Stop at today's routines that are not set yet
                    if(frequency == MedicineFrequency.MORNING_AND_EVENING) {
                        // The last two entries are today's. The first unset one among them ends
                        // the whole loop, so no later entry is scored either.
                        if(count >= halfDays.size()-2 && halfDay.hasRoutineBeenCompleted() == HalfDay.RoutineState.NOT_SET) {
                            break;
                        }
                    } else {
                        // For a single daily routine only the final entry counts as today.
                        if(count == halfDays.size()-1 && halfDay.hasRoutineBeenCompleted() == HalfDay.RoutineState.NOT_SET) {
                            break;
                        }
                    }

                    switch (halfDay.hasRoutineBeenCompleted()) {
                        case YES:
                            // A completion after an unset run restarts the streak at 1. After a NO
                            // (run 0) it also gives 1.
                            if (consecutive < 0) {
                                consecutive = 1;
                            } else {
                                consecutive++;
                            }
                            break;
                        case NOT_SET:
                        case NO:
                            //ignore appropriate halfDays according to overall medicine frequency
                            if ((frequency == MedicineFrequency.MORNING && count > 0 && count % 2 != 0) || //M
                                    (frequency == MedicineFrequency.EVENING && (count == 0 || count % 2 != 1))) {//E
                                // This break leaves only the switch, so the ignored half-day still
                                // adds the score of the unchanged run below.
                                break;
                            }
                            switch (halfDay.hasRoutineBeenCompleted()) {
                                case NO:
                                    // A NO resets any run, positive or negative, to 0, which
                                    // scores ZERO_CON.
                                    consecutive = 0;
                                    break;
                                case NOT_SET:
                                    // An unset half-day ends a completion streak and starts a
                                    // negative run at -1, or extends one: -1, -2, -3 and so on.
                                    if(consecutive > 0) {
                                        consecutive = -1;
                                    } else {
                                        consecutive--;
                                    }
                                    break;
                            }
                            break;
                    }

                    //While it is still morning, don't add score for the second of only two halfDays
                    if(DateUtils.getTimeOfDay() != MedicineFrequency.MORNING || (halfDays.size() != 2 || count != 1))  {
                        // Each scored half-day makes one addScore call for its current run.
                        scorer.addScore(ScorerHelper.getScoreForConsecutive(consecutive));
                    }
                }
                // Counted for skipped offset entries too, so the parity checks above stay tied to
                // list position.
                count++;
            }
        }
        return scorer;
    }
}
