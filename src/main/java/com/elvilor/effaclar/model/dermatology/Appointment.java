/*
 * Holds one appointment: an id fixed at construction plus public, freely changed dates, message
 * and contact.
 */
package com.elvilor.effaclar.model.dermatology;

import java.util.Date;

public class Appointment {
    private final long id;
    public Date fromDate;
    public Date toDate;
    public String message;
    public Contact contact;

    public Appointment(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
