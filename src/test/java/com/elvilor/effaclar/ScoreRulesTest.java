package com.elvilor.effaclar;

import com.elvilor.effaclar.gson.HalfDay;
import com.elvilor.effaclar.model.profile.DermatologistMedicine;
import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.ScorerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The score's rules: each answered half-day scores by the run it continues (ScorerHelper), and the
 * day's percentage is the running total over the best possible one (Scorer). A history is listed
 * half-day by half-day from the start, morning first; its last entries are today's.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreRulesTest {

    private static final HalfDay.RoutineState Y = HalfDay.RoutineState.YES, N = HalfDay.RoutineState.NO,
            U = HalfDay.RoutineState.NOT_SET;

    private static List<Double> percentages(MedicineFrequency frequency, int offset, HalfDay.RoutineState... states) {
        Profile profile = new Profile();
        profile.setDermatologistMedicine(frequency == MedicineFrequency.NOTHING
                ? DermatologistMedicine.NOTHING : DermatologistMedicine.CREME);
        profile.setCremeFrequency(frequency);
        profile.setHalfDayOffset(offset);
        List<HalfDay> history = new ArrayList<>();
        for (HalfDay.RoutineState state : states) {
            HalfDay halfDay = new HalfDay();
            halfDay.setHalfDayNo(history.size());
            halfDay.setRoutineCompleted(state);
            history.add(halfDay);
        }
        return ScorerHelper.getScorerFor(profile, history).getAllPercentages();
    }

    private static List<Double> list(double... values) {
        List<Double> list = new ArrayList<>();
        for (double value : values) {
            list.add(value);
        }
        return list;
    }

    @Test
    public void bothDailyRoutinesScoreEveryHalfDayFromTheTreatmentsStart() {
        // The first day is before the treatment (offset 2). Then two done, a "no", two unanswered
        // (a run of misses), two done, and tonight not answered yet: the score stops there.
        assertEquals(list(100, 100, 0, 0, 0, 17, 29),
                percentages(MedicineFrequency.MORNING_AND_EVENING, 2, N, N, Y, Y, N, U, U, Y, Y, U));
        // Today's morning not answered yet ends the score before tonight.
        assertEquals(list(100, 100),
                percentages(MedicineFrequency.MORNING_AND_EVENING, 0, Y, Y, U, Y));
    }

    @Test
    public void aSingleDailyRoutineScoresOnlyItsOwnHalfDay() {
        // Mornings: done, missed, done; evenings count for nothing; this morning not answered yet.
        assertEquals(list(100, 0, 33), percentages(MedicineFrequency.MORNING, 0, Y, U, U, U, Y, U, U));
        // Evenings: done, "no", done; mornings count for nothing.
        assertEquals(list(100, 0, 33), percentages(MedicineFrequency.EVENING, 0, U, Y, U, N, U, Y, U));
        // No treatment, no score.
        assertTrue(percentages(MedicineFrequency.NOTHING, 0, Y, Y, Y).isEmpty());
    }

    @Test
    public void aLongRunStaysAtAHundredAndANoThenCostsTwoPoints() {
        HalfDay.RoutineState[] mornings = new HalfDay.RoutineState[21];
        Arrays.fill(mornings, U);
        for (int i = 0; i < 20; i += 2) {
            mornings[i] = Y;
        }
        // Ten mornings done in a row, then the run broken by a "no".
        mornings[18] = N;
        assertEquals(list(100, 100, 100, 100, 100, 100, 100, 100, 100, 70),
                percentages(MedicineFrequency.MORNING, 0, mornings));
        assertEquals(2.0, ScorerHelper.getScoreForConsecutive(12), 0);
        // Each further unset half-day in a row costs a point more, down to the fourth.
        assertEquals(-6.0, ScorerHelper.getScoreForConsecutive(-12), 0);
        assertEquals(6.0, ScorerHelper.getMaxScore(6), 0);
    }
}
