/*
 * Callback that ProfileActivity implements to open its treatment selection panel.
 */
package com.elvilor.effaclar.activity;

public interface OnTreatmentSelected {
    public void onTreatmentSelected();
}
