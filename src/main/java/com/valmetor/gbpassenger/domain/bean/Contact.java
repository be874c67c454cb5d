/*
 * Pairs a rider's name and number. cons sets both fields together, and name() and number() read
 * them back; both are null until cons runs.
 */
package com.valmetor.gbpassenger.domain.bean;

import java.io.Serializable;

/** A rider: name and phone number. */
public class Contact implements Serializable {
    private String name;
    private String number;

    public void cons(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String name() { return name; }
    public String number() { return number; }
}
