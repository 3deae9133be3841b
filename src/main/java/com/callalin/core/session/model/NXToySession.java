/*
 * Gson fills these fields by name. Because the class has a no-arg constructor, npsn starts at 0
 * and the strings start empty, and a stored record that lacks a field keeps these defaults.
 */
package com.callalin.core.session.model;

/**
 * The signed-in account; type -1 means nobody is signed in.
 */
public class NXToySession {
    private long npsn;
    private String npToken = "";
    private String serviceId = "";
    private int type = -1;

    public long getNpsn() {
        return npsn;
    }

    public void setNpsn(long npsn) {
        this.npsn = npsn;
    }

    public String getNptoken() {
        return npToken;
    }

    public void setNPToken(String npToken) {
        this.npToken = npToken;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
