package com.pelnefen.game.base.bean;

import java.io.Serializable;

/**
 * The game SDK's login: the member id and phone number the user plays under, the session token
 * and the profile (nickname, portrait, gender).
 */
public class LoginResultBean implements Serializable {
    private String mem_id;
    private String mobile;
    private String user_token;
    private String nickname;
    private String portrait;
    private int gender;

    public String getMem_id() { return mem_id; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getUser_token() { return user_token; }
    public void setUser_token(String user_token) { this.user_token = user_token; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getPortrait() { return portrait; }
    public void setPortrait(String portrait) { this.portrait = portrait; }
    public int getGender() { return gender; }
}
