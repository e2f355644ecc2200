package com.dravotro.teenmail.mail;

/**
 * A mail address with the optional personal (display) name shown for it.
 */
public class Address {
    private String mAddress;
    private String mPersonal;

    public Address(String address, String personal) {
        mAddress = address;
        mPersonal = personal;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPersonal() {
        return mPersonal;
    }

    @Override
    public String toString() {
        if (mPersonal != null && mPersonal.length() > 0) {
            return mPersonal + " <" + mAddress + ">";
        }
        return mAddress;
    }
}
