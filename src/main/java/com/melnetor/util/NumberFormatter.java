/*
 * Rounds a double half-up, to two decimals or to a whole number, and returns it as text.
 */
package com.melnetor.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberFormatter {
    /**
     * 传入的数据保留两位小数
     */
    public static String formatTwoDecimals(double numberString){
        // BigDecimal(double) takes the exact binary value, so 1.005, which is stored slightly
        // below 1.005, becomes 1.00.
        numberString = (new BigDecimal(numberString)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(numberString);
    }

    /**
     * 将传入的数据保留到整数
     */
    public static String formatInteger(double numberString){
        // For example, 2.5 becomes 3 and 2.49 becomes 2.
        numberString = (new BigDecimal(numberString)).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
        DecimalFormat df = new DecimalFormat("0");
        return df.format(numberString);
    }
}
