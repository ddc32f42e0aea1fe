package com.pelnefen.game.base.bean;

/**
 * Body of the game server's jump report: which game was left for which, by whom and how.
 */
public class JumpGameRequestBean {
    private String app_from;
    private String app_to;
    private String mem_id;
    private String mobile;
    private int click_type;

    public void setApp_from(String app_from) { this.app_from = app_from; }
    public void setApp_to(String app_to) { this.app_to = app_to; }
    public void setMem_id(String mem_id) { this.mem_id = mem_id; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public void setClick_type(int click_type) { this.click_type = click_type; }
}
