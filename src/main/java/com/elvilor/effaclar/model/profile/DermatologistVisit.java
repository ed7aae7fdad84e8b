/*
 * Answer about seeing a dermatologist: yes, no, or not yet.
 */
package com.elvilor.effaclar.model.profile;

public enum DermatologistVisit {

    YES, NO, NOT_YET
}
