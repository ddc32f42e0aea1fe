package com.cydelor.mvengine.util;

import java.io.File;

/** Helpers over an MV template's folder. */
public class MvEngineHelper {
    /** The name of the template's own music file (an .aac or .mp3 in the folder), "" if none. */
    public static String getFileName(String rootPath) {
        String[] names = rootPath == null ? null : new File(rootPath).list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(".aac") || name.endsWith(".mp3")) {
                    return name;
                }
            }
        }
        return "";
    }
}
