/*
 * Estimates hardware capability: total RAM, maximum CPU frequency, core count, hardware name, and
 * a device tier. getDeviceTier combines getMemoryLevel with getCpuLevel. getCpuLevel relies on
 * getMaxCpuFreq, which uses getCpuCoreCount to pick which sysfs files to read. On older platforms,
 * values come from /proc files parsed by readIntAfterKey and parseIntAt. Failures mostly surface
 * as -1 instead of exceptions.
 */
package com.melnetor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HardwareInfo {

    public static long getTotalMemory(Context context) {
        // memory info
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE)).getMemoryInfo(mi);
            // totalMem is in bytes, the same unit as the fallback below.
            return mi.totalMem;
        }else {
            long result = -1;
            try {
                FileInputStream localFileInputStream = new FileInputStream("/proc/meminfo");
                try {
                    // MemTotal is in kB, so multiplying by 1024 gives bytes. If the key is not
                    // found, -1 becomes -1024.
                    result = readIntAfterKey("MemTotal", localFileInputStream) * 1024L;
                } finally {
                    localFileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public static int getMaxCpuFreq() {
        int result = -1;
        int freq = -1;
        try {
            int maxFreq = -1;
            // Reads each core's cpuinfo_max_freq in kHz and keeps the largest. A core count of -1
            // means no files are read.
            for (int i = 0; i < getCpuCoreCount(); i++) {
                String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File file = new File(path);
                if (file.exists() && file.canRead()) {
                    byte[] buffer = new byte[128];
                    FileInputStream is = new FileInputStream(file);
                    try {
                        is.read(buffer);

                        int j = 0;
                        // Counts the leading digit bytes so that the trailing newline is excluded
                        // from parsing.
                        while(Character.isDigit(buffer[j]) && j < 128) {
                            j++;
                        }
                        freq = Integer.parseInt(new String(buffer, 0 , j));
                        if(freq > maxFreq) {
                            maxFreq = freq;
                        }
                    } catch (NumberFormatException e) {
                        //nothing
                    } finally {
                        is.close();
                    }
                }
            }
            FileInputStream is;
            // Used only when no sysfs value was read. cpu MHz is multiplied by 1000 to match the
            // kHz unit, so 1800 MHz becomes 1800000.
            if(maxFreq == -1) {
                is = new FileInputStream("/proc/cpuinfo");
                try {
                    if((freq = readIntAfterKey("cpu MHz", is) * 1000) > maxFreq) {
                        maxFreq = freq;
                    }
                } finally {
                    is.close();
                }
            }
            result = maxFreq;
        } catch (IOException e) {

        }
        return result;
    }

    private static final FileFilter cpuDirFilter = new FileFilter() {

        @Override
        public boolean accept(File file) {
            return isCpuDirectory(file);
        }
    };

    public static int getCpuCoreCount() {
        // API 10 and below always report one core.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }
        int cores = -1;
        try {
            // A possible value such as "0-7" gives 8. If it is missing, present is tried, and then
            // the cpuN directories are counted. A null listFiles result throws a
            // NullPointerException, which is caught, leaving -1.
            cores = parseCpuRange("/sys/devices/system/cpu/possible");
            if(cores == -1) {
                cores = parseCpuRange("/sys/devices/system/cpu/present");
            }
            if(cores == -1) {
                cores = (new File("/sys/devices/system/cpu/")).listFiles(cpuDirFilter).length;
            }
        } catch (SecurityException e) {
            //nothing
        } catch (NullPointerException e) {
            //nothing
        }
        return cores;
    }

    private static int parseCpuRange(String path) {
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = br.readLine();
            br.close();
            // Only the first line of the file is parsed.
            return parseCpuRangeMax(line);
        } catch (IOException e) {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    //nothing
                }
            }
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    //nothing
                }
            }
        }
        return -1;
    }

    private static boolean isCpuDirectory(File file) {
        String s = file.getName();
        if(s.startsWith("cpu")) {
            // Accepts "cpu" followed by digits only, so "cpu3" passes and "cpufreq" fails. Bare
            // "cpu" also passes, because the loop has nothing to check.
            for(int i = 3; i < s.length(); i++) {
                if(!Character.isDigit(s.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static int parseCpuRangeMax(String token) {
        // Only ranges that start at 0 are accepted: "0-3" gives 4, while "0" or "0-3,5" gives -1.
        if(token != null && token.matches("0-[\\d]+$")) {
            return Integer.valueOf(token.substring(2)).intValue() + 1;
        }
        return -1;
    }

    /**
     * Scans a single read of up to 1024 bytes, trying a match at the buffer start and after each
     * newline. On a full match, it parses the first number at or after the key's last character.
     * Text beyond that read is never seen.
     */
    private static int readIntAfterKey(String key, FileInputStream is) {
        int result = -1;
        int len = 0;
        int i = 0;

        byte[] buffer = new byte[1024];
        try {
            int size = is.read(buffer);
            for ( ;i < size; i++) {
                // The i == 0 case lets the very first line be matched.
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n') {
                        i++;
                    }

                    for (int j1 = i; j1 < size; j1++) {
                        len = j1 - i;

                      if (buffer[j1] != key.charAt(len)) {
                            break;
                        }
                        if (len == key.length() - 1) {
                            return parseIntAt(buffer, j1);
                        }
                    }
                }
            }
        }  catch (IOException e) {

        } catch (NumberFormatException e) {

        }
        return result;
    }

    private static int parseIntAt(byte[] buffer, int start) {
        int result = -1;
        for (int i = start; i < buffer.length && buffer[i] != '\n'; i++) {
            if (Character.isDigit(buffer[i])) {
                int num = i + 1;
                while (num < buffer.length && Character.isDigit(buffer[num])) {

                    num++;
                }
                // The deprecated constructor with high byte 0 maps each byte to one char. The
                // first digit run is taken: "MemTotal:  3900000 kB" gives 3900000, and "cpu MHz :
                // 1800.000" gives 1800.
                return Integer.parseInt(new String(buffer, 0, i, num - i));

            }
        }
        return result;
    }

    /**
     * 获取手机硬件名(用作机型评分)
     */
    public static String getHardwareName() {
        String line = "";
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = "";
            try {
                // Only the last line of /proc/cpuinfo is kept in text.
                for (String nextLine; (nextLine = br.readLine()) != null; )
                    text = nextLine;
            } finally {
                br.close();
            }
            line = text;
            if(line.contains("Hardware")) {
                // Splits at the first colon plus whitespace. For example, "Hardware : Foo" returns
                // "Foo".
                String[] single = line.split(":\\s+", 2);
                return single[1];
            } else {
                return android.os.Build.HARDWARE;
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return android.os.Build.HARDWARE;
    }

    /**
     * 获取手机等级 ( 分高中低三等 )
     * 2 : 高端机
     * 1 : 中端机
     * 0 : 低端机
     */
    public static int getDeviceTier(Context context) {
        // Memory level 0 or 1, or CPU level 0, gives tier 0. Memory level 2 with CPU level 1 or
        // more gives tier 1. Memory level 3 or more gives 2 with CPU above 1, else 1. For example,
        // about 7500 MB and 2800 MHz give memory 4 and CPU 3, so tier 2.
        int memoryLevel = getMemoryLevel(context);
        int cpuLevel = getCpuLevel();
        int level = 0;
        if (memoryLevel == 0 || memoryLevel == 1 || cpuLevel == 0) {
            level = 0;
        } else if (memoryLevel == 2 && cpuLevel >= 1) {
            level = 1;
        } else if (memoryLevel <= 2) {
            level = -1;
        } else if (cpuLevel > 1) {
            level = 2;
        } else {
            level = 1;
        }
        return level;
    }

    private static int getMemoryLevel(Context context) {
        int result = -1;
        // Converts bytes to MiB before comparing. A device reporting 3400 MB gets level 2.
        long memoryTemp = getTotalMemory(context) / 1024 / 1024;
        if (memoryTemp <= 2000) {
            result = 0;
        } else  if (memoryTemp <= 3000) {
            result = 1;
        } else if (memoryTemp <= 4000) {
            result = 2;
        } else if (memoryTemp <= 6000) {
            result = 3;
        } else {
            result = 4;
        }
        return result;
    }
    private static int getCpuLevel() {
        String hardWare = getHardwareName();
        int cpu_result = -1;
        // kHz is converted to MHz. A failed read of -1 divides to 0 and lands in level 0.
        int cpu_freq = getMaxCpuFreq() / 1000;
        if(cpu_freq <= 1600) {
            cpu_result = 0;
        } else if(cpu_freq <= 2000) {
            cpu_result = 1;
        } else if(cpu_freq <= 2500) {
            cpu_result = 2;
        } else {
            cpu_result = 3;
        }

        return cpu_result;
    }
}
