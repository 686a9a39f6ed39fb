/*
 * Holds a contact's name, lookup key and a raw list of phone numbers. The list starts empty and
 * the strings start as empty strings, so a fresh instance returns no nulls.
 */
package com.raldenix.android.cheapCalls.backend;

import java.util.ArrayList;
import java.util.List;

public class ContactDetail {

    List phoneNumbers =  new ArrayList();
    String name = "";
    String lookUpKey = "";

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object; after
     * setPhoneNumbers(null) it returns null.
     */
    public List getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumbers(List phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public String getName() {
        return name;
    }

    public void setLookUpKey(String lookUpKey) {
        this.lookUpKey = lookUpKey;
    }

    public String getLookUpKey() {
        return lookUpKey;
    }

    @Override
    public String toString() {
        return "ContactDetail{" +
                "phoneNumber=" + phoneNumbers +
                ", name='" + name + '\'' +
                ", lookUpKey='" + lookUpKey + '\'' +
                '}';
    }
}
