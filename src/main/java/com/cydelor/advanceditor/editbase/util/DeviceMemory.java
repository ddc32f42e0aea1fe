/*
 * Reports total device RAM in kilobytes, read once from the first line of /proc/meminfo and kept
 * in a static field, with two threshold checks built on it.
 */
package com.cydelor.advanceditor.editbase.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class DeviceMemory {

    /**
     * Holds -1 until a successful parse; any value above zero short-circuits later calls.
     */
    private static int cachedTotalMemoryKb = -1;

    /**
     * 512 * 1024 = 524288 kB; an unread value of -1 makes both checks false.
     */
    public static boolean isRamAbove512Mb() {
        return getTotalMemoryKb() > (512 * 1024);
    }

    public static boolean isRamAbove1Gb() {
        return getTotalMemoryKb() > (1024 * 1024);
    }

    /**
     * Takes the text between the first ':' and the first 'k', so "MemTotal:  2048000 kB" yields
     * 2048000. If the file can't be read, -1 is returned and the read is tried again on the next
     * call.
     */
    public static int getTotalMemoryKb() {
        if (cachedTotalMemoryKb > 0) {
            return cachedTotalMemoryKb;
        }
        BufferedReader bufferedReader = null;
        String totalRamLine = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            String line = bufferedReader.readLine();
            if (line != null) {
                totalRamLine = line;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (totalRamLine == null) {
            return cachedTotalMemoryKb;
        }
        cachedTotalMemoryKb =
                Integer.parseInt(
                        totalRamLine.substring(
                                totalRamLine.indexOf(':') + 1, totalRamLine.indexOf('k'))
                                .trim());
        return cachedTotalMemoryKb;
    }
}
