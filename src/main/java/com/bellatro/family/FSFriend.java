/*
 * A plain data holder whose public fields mirror a friend row; the text setters pass input through
 * the text helper, while the int setters store their value as given.
 */
package com.bellatro.family;

/**
 * One row of friend_table: a friend, or the user's own row (number equal to "PhoneNumber").
 * Text fields are never null; a null given to a setter is kept as "".
 */
public class FSFriend {
    /**
     * The fields are public and start as empty strings, but assigning them directly skips the
     * null-to-empty conversion the setters apply.
     */
    public String number = "";
    public String address = "";
    public String latitude = "";
    public String longitude = "";
    public String nickname = "";
    public String remark = "";
    /**
     * allowType, gender and emergency default to 0 when never set.
     */
    public int allowType;
    public int gender;
    public int emergency;

    /**
     * Maps null to an empty string and returns any other value unchanged, e.g. null gives "" and
     * "abc" gives "abc".
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = text(number);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = text(address);
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = text(latitude);
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = text(longitude);
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = text(nickname);
    }

    public String getRemark() {
        return remark;
    }

    /**
     * A null remark is stored as "", which MessageFragment.showName treats as no remark and so
     * falls back to the nickname.
     */
    public void setRemark(String remark) {
        this.remark = text(remark);
    }

    public int getAllowType() {
        return allowType;
    }

    public void setAllowType(int allowType) {
        this.allowType = allowType;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getEmergency() {
        return emergency;
    }

    public void setEmergency(int emergency) {
        this.emergency = emergency;
    }
}
