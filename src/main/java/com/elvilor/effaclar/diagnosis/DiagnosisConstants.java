/*
 * Numeric ids for the diagnosis steps; DiagnosisHelper relies on their order, stepping with ++ and
 * -- and treating STEP_NEXT_VISIT as the last step.
 */
package com.elvilor.effaclar.diagnosis;

public class DiagnosisConstants {

    public static final int STEP_NONE = 0;
    public static final int STEP_GENDER = 1;
    public static final int STEP_AGE = 2;
    public static final int STEP_NAME = 3;
    public static final int STEP_DERMATOLOGIST = 4;
    public static final int STEP_MEDICINE = 5;
    public static final int STEP_ANTIBIOTIC_FREQUENCY = 6;
    public static final int STEP_CREME_FREQUENCY = 7;
    public static final int STEP_NEXT_VISIT = 8;
}
