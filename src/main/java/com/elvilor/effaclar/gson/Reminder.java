/*
 * Abstract Card subtype that adds no members of its own.
 */
package com.elvilor.effaclar.gson;

public abstract class Reminder extends Card {
}
