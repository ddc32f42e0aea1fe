/*
 * Computes the numeric value of an RSS barcode character from its element widths. getRSSvalue
 * ranks the observed width sequence by counting the valid sequences that sort before it, and
 * combins supplies the binomial counts it uses.
 */
package com.google.zxing.oned.rss;

public final class RSSUtils {
    private RSSUtils() {
    }

    /**
     * At each position, every width below the actual one adds the number of ways the remaining
     * modules can fill the remaining elements. Choices that exceed maxWidth are then subtracted,
     * and so are choices that break the noNarrow rule. The last width needs no loop, because total
     * fixes it. total shrinks to the modules still unplaced.
     */
    public static int getRSSvalue(int[] widths, int maxWidth, boolean noNarrow) {
        int total = 0;
        for (int width : widths) {
            total += width;
        }
        int narrowMask = 0;
        int value = 0;
        for (int bar = 0; bar < widths.length - 1; bar++) {
            int bit = 1 << bar;
            narrowMask |= bit;
            int width = 1;
            while (width < widths[bar]) {
                int left = (total - width) - 1;
                int slots = (widths.length - bar) - 2;
                int combins = combins(left, slots);
                if (noNarrow && narrowMask == 0
                        && (total - width) - ((widths.length - bar) - 1) >= (widths.length - bar) - 1) {
                    combins -= combins((total - width) - (widths.length - bar), slots);
                }
                if ((widths.length - bar) - 1 > 1) {
                    int excess = 0;
                    for (int largest = (total - width) - ((widths.length - bar) - 2); largest > maxWidth; largest--) {
                        excess += combins(((total - width) - largest) - 1, (widths.length - bar) - 3);
                    }
                    combins -= excess * ((widths.length - 1) - bar);
                } else if (total - width > maxWidth) {
                    combins--;
                }
                value += combins;
                width++;
                narrowMask &= bit ^ (-1);
            }
            total -= width;
        }
        return value;
    }

    /**
     * Multiplies n downward to max(r, n−r) while dividing by 1, 2, … up to min(r, n−r), which
     * keeps the product small. For combins(5,2): 5/1=5, then 20/2=10, so it returns 10.
     */
    private static int combins(int n, int r) {
        int minDenom;
        int maxDenom;
        if (n - r > r) {
            maxDenom = n - r;
            minDenom = r;
        } else {
            minDenom = n - r;
            maxDenom = r;
        }
        int result = 1;
        int divisor = 1;
        int factor = n;
        while (factor > maxDenom) {
            result *= factor;
            if (divisor <= minDenom) {
                result /= divisor;
                divisor++;
            }
            factor--;
        }
        while (divisor <= minDenom) {
            result /= divisor;
            divisor++;
        }
        return result;
    }
}
