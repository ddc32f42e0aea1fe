package com.zalteto.utils.ping;

import java.net.InetAddress;

/**
 * Measures the latency to a host: count probes, each given up after the timeout, on a background
 * thread; the callback gets the slowest, average and fastest answer in milliseconds (all 0 when
 * the host never answered).
 */
public class PingTester {

    public interface PingCallback {
        void onPingResult(PingResult result);
    }

    public static class PingResult {
        public float max;
        public float avg;
        public float min;
    }

    public static void ping(final String host, final int count, final int timeout, final PingCallback callback) {
        new Thread(() -> {
            PingResult result = new PingResult();
            float sum = 0;
            int answered = 0;
            for (int i = 0; i < count; i++) {
                long start = System.nanoTime();
                try {
                    if (InetAddress.getByName(host).isReachable(timeout)) {
                        float millis = (System.nanoTime() - start) / 1e6f;
                        result.max = answered == 0 ? millis : Math.max(result.max, millis);
                        result.min = answered == 0 ? millis : Math.min(result.min, millis);
                        sum += millis;
                        answered++;
                    }
                } catch (Exception ignored) {
                }
            }
            result.avg = answered == 0 ? 0 : sum / answered;
            callback.onPingResult(result);
        }, "PingTester").start();
    }
}
