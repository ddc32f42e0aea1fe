/*
 * Collects hardware facts (total and free memory, CPU core count, maximum CPU clock, chip name)
 * from ActivityManager, sysfs and procfs, then rates the device on a 0–3 performance scale.
 * getPerformanceLevel combines a memory tier from getTotalMemory with a clock tier from
 * getMaxCpuFreq. getMaxCpuFreq takes the core count from getCpuCount and falls back to
 * /proc/cpuinfo. The procfs readers share findMeminfoValue and parseDigitsAt, which pull the first
 * number after a key at the start of a line. Every reader swallows I/O errors and reports -1, or a
 * platform value, instead of throwing.
 */
package com.rendalia.selfie.statictemplate.utils;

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

public class DeviceInfo {
    /**
     * Picks per-core directories under /sys/devices/system/cpu: "cpu" followed only by digits, so
     * "cpu0" and "cpu12" pass and "cpufreq" and "cpuidle" fail. A bare "cpu" also passes because
     * the digit loop does not run.
     */
    private static final FileFilter cpuDirFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (!Character.isDigit(path.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * 获取机器内存总量
     *
     * @return 内存总量，已byte为单位
     */
    public static long getTotalMemory(Context context) {
        // From API 16 on, ActivityManager reports the total directly in bytes. Older systems parse
        // the "MemTotal" line of /proc/meminfo, which is in kB, hence the multiplication by 1024.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            return mi.totalMem;
        } else {
            long totalMem = -1;
            try {
                FileInputStream stream = new FileInputStream("/proc/meminfo");
                try {
                    totalMem = findMeminfoValue("MemTotal", stream) * 1024l;
                } finally {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return totalMem;
        }
    }

    /**
     * 获取cpu最大频率，以kHz为单位
     *
     * @return cpu最大频率
     */
    public static int getMaxCpuFreq() {
        int result = -1;
        try {
            int max = -1;
            // getCpuCount is evaluated on each pass. If it returns -1 the loop body never runs,
            // and only the /proc/cpuinfo fallback is tried.
            for (int i = 0; i < getCpuCount(); i++) {
                String cpuInfoMaxFreqFilePath = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(cpuInfoMaxFreqFilePath);
                if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        stream.read(buffer);
                        int endIndex = 0;
                        // Keeps the leading ASCII digits of the sysfs value, which is in kHz, so a
                        // file holding "2400000\n" yields 2400000.
                        while (Character.isDigit(buffer[endIndex]) && endIndex < buffer.length) {
                            endIndex++;
                        }
                        String str = new String(buffer, 0, endIndex);
                        Integer freqBound = Integer.parseInt(str);
                        if (freqBound > max) {
                            max = freqBound;
                        }
                    } catch (NumberFormatException e) {
                        //Ignore this number
                    } finally {
                        stream.close();
                    }
                }

            }
            // No readable per-core file gave a number, so "cpu MHz" is read from /proc/cpuinfo and
            // scaled from MHz to kHz, e.g. 1804 becomes 1804000. A missing key gives -1000, which
            // is not greater than -1, so the result stays -1.
            if (max == -1) {
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                try {
                    int freqBound = findMeminfoValue("cpu MHz", stream) * 1000;
                    if (freqBound > max)
                        max = freqBound;
                } finally {
                    stream.close();
                }
            }
            result = max;
        } catch (IOException e) {
        }
        return result;
    }

    public static int getCpuCount() {
        // API 10 and earlier always report a single core. Newer systems try the "possible" range,
        // then the "present" range, then count matching cpuN directories.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        } else {
            int cpuCount = -1;
            try {
                cpuCount = readCpuRange("/sys/devices/system/cpu/possible");
                if (cpuCount == -1)
                    cpuCount = readCpuRange("/sys/devices/system/cpu/present");
                if (cpuCount == -1)
                    cpuCount = new File("/sys/devices/system/cpu/").listFiles(DeviceInfo.cpuDirFilter).length;
            } catch (SecurityException e) {
            } catch (NullPointerException e) {
            }
            // Stays -1 when no source could be read, including when listFiles returns null and the
            // resulting NullPointerException is caught.
            return cpuCount;
        }
    }

    /**
     * Reads only the first line of the file and hands it to parseCpuRange. Any I/O failure maps to
     * -1.
     */
    private static int readCpuRange(String path) {
        int count;
        InputStream stream = null;
        try {
            stream = new FileInputStream(path);
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(stream));
            String line = bufferReader.readLine();
            bufferReader.close();
            count = parseCpuRange(line);
        } catch (IOException e) {
            count = -1;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return count;
    }

    /**
     * Accepts only a single range that starts at 0, so "0-7" gives 8. A list like "0-3,5", a lone
     * "0" or null gives -1.
     */
    private static int parseCpuRange(String line) {
        if (line != null && line.matches("0-[\\d]+$")) {
            return Integer.parseInt(line.substring(2)) + 1;
        }
        return -1;
    }

    /**
     * Does one read of at most 1024 bytes, so a key beyond that point is not found. The key is
     * compared only at the start of the buffer and right after each newline. When every key
     * character matches, the number is parsed from the key's last character onward, so "MemTotal:
     * 3891234 kB" gives 3891234. Returns -1 when the key is absent or on error.
     */
    private static int findMeminfoValue(String key, FileInputStream stream) {
        int length = 1024;
        byte[] buffer = new byte[length];
        try {
            int totalLength = stream.read(buffer);
            for (int i = 0; i < totalLength; i++) {
                // match the key at the start of each line
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n')
                        i++;
                    for (int j = i; j < totalLength; j++) {
                        int n = j - i;
                        if (buffer[j] != key.charAt(n))
                            break;
                        else if (n == key.length() - 1) {
                            return parseDigitsAt(buffer, j);
                        }
                    }
                }
            }
        } catch (IOException ioe) {
        } catch (NumberFormatException nfe) {
        }
        return -1;
    }

    /**
     * Scans forward to the first digit before the end of the line, then takes the whole run of
     * digits. Returns -1 if the line has no digits.
     */
    private static int parseDigitsAt(byte[] buffer, int begin) {
        for (int i = begin; i < buffer.length && buffer[i] != '\n'; ++i) {
            if (Character.isDigit(buffer[i])) {
                int endIndex = i + 1;
                while (endIndex < buffer.length && Character.isDigit(buffer[endIndex])) {
                    endIndex++;
                }
                // Uses the byte-array constructor with a zero high byte, so each byte becomes one
                // ASCII character.
                String digitsStr = new String(buffer, 0, i, endIndex - i);
                return Integer.parseInt(digitsStr);
            }
        }
        return -1;
    }

    /**
     * 获得可用的内存
     */
    public static long getAvailableMemory(Context context) {
        // ActivityManager reports the currently available memory in bytes.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo out = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(out);
        return out.availMem;
    }

    public static String getCpuHardware() {
        FileReader fr = null;
        BufferedReader br = null;
        try {
            String text;
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            String str = "";
            // Only the final line of /proc/cpuinfo is kept, so the chip name is found only when
            // that last line is the "Hardware" entry.
            while ((text = br.readLine()) != null) {
                str = text;
            }

            if (str.contains("Hardware"))
                return str.split(":\\s+", 2)[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        // Used when the file cannot be read or its last line has no "Hardware" entry.
        return android.os.Build.HARDWARE;
    }

    /**
     * 判断机器的性能
     *
     * @param context app context
     * @return 0: low, 1: middle, 2: high, 3: top, -1: unknown
     */
    public static int getPerformanceLevel(Context context) {

        int result;
        int memoryTier = getMemoryTier(context);
        int cpuTier = getCpuTier();
        // Up to about 3000 MB of memory, or a clock up to 1600 MHz, rates the device low
        // regardless of the other tier. For example, memory tier 2 with clock tier 1 gives 1,
        // clock tier 2 or 3 gives 2, and memory tier 3 or 4 with clock tier 2 or more gives 3.
        if (memoryTier == 0 || memoryTier == 1 || cpuTier == 0) {
            // 低端机
            result = 0;
        } else if (memoryTier == 2 && cpuTier >= 1) {
            if (cpuTier < 2) {
                result = 1;
            } else {
                result = 2;
            }
            // 中端机
        } else if (memoryTier > 2) {
            // 高端机
            if (cpuTier > 1) {
                result = 3;
            } else {
                result = 2;
            }
        } else {
            // 未知
            result = -1;
        }
        return result;
    }

    private static int getMemoryTier(Context context) {
        long totalMemory;
        long mem;
        totalMemory = DeviceInfo.getTotalMemory(context);
        // Converts bytes to MiB for the thresholds, e.g. 3758096384 bytes is 3584 MiB, which is
        // tier 2. A failed read of -1 becomes 0 and lands in tier 0.
        mem = totalMemory / (1024 * 1024);
        if (mem <= 2000) {
            return 0;
        } else if (mem <= 3000) {
            return 1;
        } else if (mem <= 4000) {
            return 2;
        } else if (mem <= 6000) {
            return 3;
        } else {
            return 4;
        }
    }

    private static int getCpuTier() {
        String hardware;
        int cpuFreq;
        int freq;
        hardware = getCpuHardware();
        cpuFreq = getMaxCpuFreq();
        // getMaxCpuFreq reports kHz, so dividing by 1000 gives MHz, e.g. 2400000 kHz is 2400 MHz,
        // which is tier 2. An unknown clock of -1 becomes 0 and lands in tier 0.
        freq = cpuFreq / 1000;
        if (freq <= 1600) {
            return 0;
        } else if (freq <= 2000) {
            return 1;
        } else if (freq <= 2500) {
            return 2;
        } else {
            return 3;
        }
    }
}
