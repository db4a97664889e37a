package com.lorbelia.ui.main.modules.friends.model;

/**
 * One phone number of a device contact, as the address book stores it (not normalized).
 */
public class PhoneEntry {
    private final String mNumber;

    public PhoneEntry(String number) {
        mNumber = number;
    }

    public String getNumber() {
        return mNumber;
    }
}
