/*
 * Plain mutable holder for a device id, a numeric profile id and a push registration id, with one
 * getter and setter per field and no validation; idProfile starts at 0.
 */
package com.pelletra.util.db;

public class DBUserData {
    private String  idDevice;
    private int     idProfile;
    private String  idPush;



    public String getIdDevice() {
        return idDevice;
    }

    public void setIdDevice(String idDevice) {
        this.idDevice = idDevice;
    }

    public int getIdProfile() {
        return idProfile;
    }

    public void setIdProfile(int idProfile) {
        this.idProfile = idProfile;
    }

    public String getIdPush() {
        return idPush;
    }

    public void setIdPush(String idPush) {
        this.idPush = idPush;
    }
}
