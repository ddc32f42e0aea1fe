/*
 * Collects the fields of a play-log body through setters alone, since nothing in the class reads
 * them back. The fields leave the object only through whatever serializes it, so renaming a field
 * can change the keys that are sent.
 */
package com.pelnefen.game.base.bean;

/**
 * Body of the game server's play log: the game, how it was entered and how long it ran, the
 * player and the device.
 */
public class GameLog {
    private String game_id;
    /**
     * The int and long fields start at 0 and cannot be absent, while the String fields stay null
     * until set.
     */
    private int login_type;
    private int scene_type;
    private String ckey;
    private String skey;
    private long time_sec;
    private String app_id;
    private String mobile;
    private int fail;
    private String report_desc;
    private int package_type;
    private String device_id;
    private String mac;
    private String network;
    private String userua;
    private String local_ip;
    private String guid;
    private String mgc_version;

    /**
     * Every setter assigns as given, with no check, so null and negative values are kept.
     */
    public void setGame_id(String game_id) { this.game_id = game_id; }
    public void setLogin_type(int login_type) { this.login_type = login_type; }
    public void setScene_type(int scene_type) { this.scene_type = scene_type; }
    public void setCkey(String ckey) { this.ckey = ckey; }
    public void setSkey(String skey) { this.skey = skey; }
    public void setTime_sec(long time_sec) { this.time_sec = time_sec; }
    public void setApp_id(String app_id) { this.app_id = app_id; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public void setFail(int fail) { this.fail = fail; }
    public void setReport_desc(String report_desc) { this.report_desc = report_desc; }
    public void setPackage_type(int package_type) { this.package_type = package_type; }
    public void setDevice_id(String device_id) { this.device_id = device_id; }
    public void setMac(String mac) { this.mac = mac; }
    public void setNetwork(String network) { this.network = network; }
    public void setUserua(String userua) { this.userua = userua; }
    public void setLocal_ip(String local_ip) { this.local_ip = local_ip; }
    public void setGuid(String guid) { this.guid = guid; }
    public void setMgc_version(String mgc_version) { this.mgc_version = mgc_version; }
}
