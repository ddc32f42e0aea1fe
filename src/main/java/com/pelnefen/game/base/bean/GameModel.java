package com.pelnefen.game.base.bean;

import java.io.Serializable;

/**
 * A mini game as the game server describes it: its id and name, icon and package, how it shows
 * (orientation, splash, ads) and how it is shared; also the optional Android app it points to.
 */
public class GameModel implements Serializable {
    public int id;
    public String name;
    public String version;
    public String icon;
    public String packageurl;
    public String apkurl;
    public String apkpackagename;
    public int deviceOrientation;
    public int classify;
    public int is_open_ad;
    public int is_kp_ad;
    public int is_more;
    public int is_collect;
    public int is_cps;
    public int is_like;
    public String splash_pic;
    public String share_url;
    public String share_msg;
    public String share_title;
    public int share_type;

    public int getId() { return id; }
    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getIcon() { return icon; }
    public String getPackageurl() { return packageurl; }
    public String getApkurl() { return apkurl; }
    public String getApkpackagename() { return apkpackagename; }
    public int getDeviceOrientation() { return deviceOrientation; }
    public int getIs_kp_ad() { return is_kp_ad; }
    public int getIs_more() { return is_more; }
    public int getIs_collect() { return is_collect; }
    public int getIs_cps() { return is_cps; }
    public int getIs_like() { return is_like; }
    public String getSplash_pic() { return splash_pic; }
    public String getShare_url() { return share_url; }
    public String getShare_msg() { return share_msg; }
    public String getShare_title() { return share_title; }
    public int getShare_type() { return share_type; }
}
