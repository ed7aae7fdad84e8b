/*
 * Turns a list of raw per-dose scores into running percentages, walking them as an iterator whose
 * start and step depend on the medicine frequency. Scores are appended with addScore, and reset
 * picks the start index and clears running totals. Each next caps the current score so the used
 * scores never sum past the dose count, adds it to a cumulative score clamped between 0 and
 * ScorerHelper.getMaxScore, and reports it against that maximum. getAllPercentages resets and
 * drains the iterator, so any iteration already under way is restarted.
 */
package com.elvilor.effaclar.model.score;

import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.utils.ScorerHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Scorer implements Iterator<Scorer.OccurrenceScore>, Iterable<Scorer.OccurrenceScore> {

    private double cumulativeScore = 0;
    private List<Double> rawScores = new ArrayList<>();
    private MedicineFrequency frequency;
    /**
     * Stays -1 for NOTHING because reset has no case for it, so hasNext is false and no score is
     * visited.
     */
    private int currIt = -1;

    public double getScore(int index) {
        return rawScores.get(index);
    }

    public static class OccurrenceScore {
        private MedicineFrequency frequency;
        private final double[] score;

        public OccurrenceScore(MedicineFrequency frequency, double[] score) {
            this.frequency = frequency;
            this.score = score;
        }

        public MedicineFrequency getFrequency() {
            return frequency;
        }

        /**
         * Cumulative over maximum times 100; 1.5 of a maximum of 3 gives 50.
         */
        public double getPercentage() {
            return (score[0] / score[1]) * 100;
        }
    }

    public Scorer(MedicineFrequency freq) {
        frequency = freq;
        reset();
    }

    /**
     * EVENING starts at index 1 and, stepping by 2, visits 1, 3, 5; MORNING visits 0, 2, 4.
     */
    public void reset() {
        switch (frequency) {
            case EVENING:
                currIt = 1;
                break;
            case MORNING_AND_EVENING:
            case MORNING:
                currIt = 0;
                break;
        }
        itCount = 1;
        cumulativeScore = 0;
        previousScores.clear();
    }

    /**
     * One-based count of visited scores, used both as the cap on summed values and as the argument
     * for the maximum score.
     */
    int itCount = 1;
    private List<Double> previousScores = new ArrayList<>();

    public void addScore(Double score) {
        rawScores.add(score);
    }

    @Override
    public boolean hasNext() {
        return currIt < rawScores.size() && currIt >= 0;
    }

    /**
     * Trace with MORNING_AND_EVENING and raw scores [1.0, 1.5]: the first call keeps 1.0 since 1.0
     * <= 1; the second sees 1.0 + 1.5 = 2.5 > 2 and uses 2 - 1.0 = 1.0 instead.
     */
    @Override
    public OccurrenceScore next() {
        int incrementIterator;
        switch (frequency) {
            case MORNING_AND_EVENING:
                incrementIterator = 1;
                break;
            default:
                incrementIterator = 2;
                break;
        }


        double prevScoreTotal = 0;
        for (double prevScore : previousScores) {
            prevScoreTotal += prevScore;
        }
        double currentValue = rawScores.get(currIt);
        if ((prevScoreTotal + currentValue) > itCount) {
            currentValue = itCount - prevScoreTotal;
        }
        cumulativeScore += currentValue;
        cumulativeScore = cumulativeScore < 0 ? 0 : cumulativeScore;
        double maxCumulativeScore = ScorerHelper.getMaxScore(itCount);
        if (cumulativeScore > maxCumulativeScore) {
                cumulativeScore = maxCumulativeScore;
        }

        double[] scoreAndMax = new double[]{cumulativeScore, maxCumulativeScore};
        MedicineFrequency currFrequency;
        // Even indices are morning doses and odd ones evening, matching the alternating layout of
        // the raw scores.
        if (currIt == 0 || currIt % 2 == 0) {
            currFrequency = MedicineFrequency.MORNING;
        } else {
            currFrequency = MedicineFrequency.EVENING;
        }

        final OccurrenceScore occurrenceScore = new OccurrenceScore(currFrequency, scoreAndMax);
        currIt += incrementIterator;
        itCount++;
        // The capped value is recorded, not the raw one, so later caps count only what was
        // actually added.
        previousScores.add(currentValue);
        return occurrenceScore;
    }

    @Override
    public void remove() {

    }

    public boolean isEmpty() {
        return this.rawScores.isEmpty();
    }

    /**
     * Returns this, so every for-each loop shares one position; call reset or getAllPercentages
     * before iterating again.
     */
    @Override
    public Iterator<OccurrenceScore> iterator() {
        return this;
    }

    /**
     * Math.round yields whole percentages kept as Double, so 66.67 becomes 67.0.
     */
    public List<Double> getAllPercentages() {
        reset();
        List<Double> allPercentages = new ArrayList<>();
        while (hasNext()) {
            OccurrenceScore occurrence = next();
            double actualPercentage = occurrence.getPercentage();
            actualPercentage = Math.round(actualPercentage);
            allPercentages.add(actualPercentage);
        }
        return allPercentages;
    }
}
