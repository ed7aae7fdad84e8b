package com.elvilor.effaclar.model.profile;

public enum SkinHappiness {
    BAD, NEUTRAL, GOOD
}
