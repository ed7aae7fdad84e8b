/*
 * When doses are taken; Scorer uses it to step through scores.
 */
package com.elvilor.effaclar.model.profile;

public enum MedicineFrequency {MORNING, EVENING, MORNING_AND_EVENING, NOTHING}
