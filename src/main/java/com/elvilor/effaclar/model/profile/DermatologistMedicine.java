/*
 * Treatment a profile follows; Profile.getOverallFrequency switches on this value.
 */
package com.elvilor.effaclar.model.profile;

public enum DermatologistMedicine {
    ANTIBIOTIC, CREME, BOTH, NOTHING
}
