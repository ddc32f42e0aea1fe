/*
 * Maps each flash mode to an int code from 0 to 3 and to a lowercase name, with lookups back from
 * either form; AUTO is the default. The int lookup returns null for an unknown code, while the
 * string lookup falls back to OFF, so only the int lookup's result needs a null check.
 */
package com.lanrovo.camerabase.options;

/**
 * 闪光灯设置类.
 *
 */
public enum Flash {

    /**
     * 关闭闪光灯
     */
    OFF(0x0),

    /**
     * 开启闪光灯
     */
    ON(0x1),

    /**
     * 自动
     */
    AUTO(0x2),

    /**
     * 手电筒模式
     */
    TORCH(0x3);

    public static final Flash DEFAULT = AUTO;
    private int value;

    Flash(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * 提供数字获取对应枚举项.
     * @param value 枚举项的value
     * @return 有效的枚举返回对应的值object， 无效值返回null.
     */
    public static Flash fromValue(int value) {
        Flash[] flashes;
        // Scans the four constants in order; for example fromValue(2) returns AUTO, while
        // fromValue(7) matches nothing and returns null.
        for (Flash flash : flashes = values()) {
            if(flash.value() == value) {
                return flash;
            }
        }
        return null;
    }

    public static Flash fromValue(String value) {
        // Matching is exact and case-sensitive, so "On" or "" returns OFF; a null string throws
        // NullPointerException from the switch.
        switch (value) {
            case "on":
                return ON;
            case "auto":
                return AUTO;
            case "torch":
                return TORCH;
            case "off":
            default:
                return OFF;
        }
    }

    public String getStringValue() {
        // The camera's flash mode names; fromValue(getStringValue()) gives the same flash back.
        switch (value) {
            case 0x0:
                return "off";
            case 0x1:
                return "on";
            case 0x2:
                return "auto";
            case 0x3:
                return "torch";
        }
        return "off";
    }
}
