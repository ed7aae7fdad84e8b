/*
 * Contact details with a constructor-set id; name, email, phone and address are public.
 */
package com.elvilor.effaclar.model.dermatology;

public class Contact {
    private String id;
    public String name;
    public String email;
    public String phoneNumber;
    public String address;

    public Contact(String id) {
        this.id = id;
    }
}
