/*
 * Gender choice stored on a Profile through setGender and getGender.
 */
package com.elvilor.effaclar.model.profile;

public enum Gender {
    MALE, FEMALE
}
