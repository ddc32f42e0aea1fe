/*
 * Unpacks fields from an integer flag: extractFlag masks it with one of the FlagBits masks and
 * shifts the match down to bit 0.
 */
package com.cydelor.slideplayersdk.provider;

public interface IResProvider {
    final class FlagBits {
        public static int mask4Bit0F     = 0x0F;
        public static int shift4Bit1     = 0x10;
        public static int shift8Bit1     = 0x100;
        @Deprecated
        public static int shift12Bit     = 0x1000;
        /**
         * Example: flag 0x1103 gives 3 for mask4Bit0F, 0 for shift4Bit1, 1 for shift8Bit1 and 1
         * for shift12Bit; any other mask yields 0.
         */
        public static int extractFlag(int flag, int mask) {
            int value = flag & mask;
            if(mask == mask4Bit0F) {
                return value;
            }
            if(mask == shift4Bit1) {
                return value >> 4;
            }
            if(mask == shift8Bit1) {
                return value >> 8;
            }
            if(mask == shift12Bit) {
                return value >> 12;
            }
            return 0;
        }
    }
}
