/*
 * Reads named fields from /proc/meminfo. readMemInfoField returns the text after the first
 * matching line's colon, and getMemTotal and getMemAvailable parse that text as kilobytes,
 * returning 0 on any failure.
 */
package com.melnetor.clean;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemInfoReader {

    //读取文件中的某一项字段
    public static String readMemInfoField(String meminfoField) throws IOException {
        String ret = null;
        // The file is opened before the try, so a failed open throws IOException with no reader to
        // close.
        BufferedReader localBufferedReader = new BufferedReader(new FileReader("/proc/meminfo"));
        Pattern pattern = null;
        Matcher matcher = null;

        // The field name goes into the regex unescaped, and matches() needs the whole line to
        // match: "MemTotal:   3882124 kB" yields "3882124 kB", and no match returns null.
        pattern = Pattern.compile(meminfoField+"\\s*:\\s*(.*)");
        try {
            //逐行读取文件
            String str = localBufferedReader.readLine();
            while (str != null) {
                matcher = pattern.matcher(str);
                if (matcher.matches()) {
                    ret = matcher.group(1);
                    break;
                }
                str = localBufferedReader.readLine();
            }
        } finally {
            localBufferedReader.close();
        }
        return ret;
    }


    public static long getMemTotal() {
        long memTotal = 0;
        String memTotalStr = null;
        try {
            memTotalStr = readMemInfoField("MemTotal");
        } catch (IOException e) {
        }

        if(null == memTotalStr){
            return memTotal;
        }

        // Strips the unit, so "3882124 kB" parses to 3882124; a value with any other suffix fails
        // to parse and gives 0.
        memTotalStr = memTotalStr.replace(" kB","");
        try{
            memTotal = Long.parseLong(memTotalStr);
        }catch(NumberFormatException e){
            return memTotal;
        }

        return memTotal;
    }


    public static long getMemAvailable() {
        long memAvailable = 0;
        String memAvailableStr = null;
        try {
            memAvailableStr = readMemInfoField("MemAvailable");
        } catch (IOException e) {
        }

        if(null == memAvailableStr){
            return memAvailable;
        }

        memAvailableStr = memAvailableStr.replace(" kB","");
        try{
            memAvailable = Long.parseLong(memAvailableStr);
        }catch(NumberFormatException e){
            return memAvailable;
        }

        return memAvailable;
    }

}
