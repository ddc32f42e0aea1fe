package com.pelnefen.game.base.bean;

import java.io.Serializable;

/**
 * The host app's own user, handed to the game SDK: its guid, token and phone number.
 */
public class ThirdUser implements Serializable {
    private String guid;
    private String token;
    private String mobile;

    public ThirdUser() {
    }

    public ThirdUser(String guid, String token) {
        this.guid = guid;
        this.token = token;
    }

    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
}
