/*
 * Reversibly scrambles stored text. encode writes a '%' marker, one padding char and a shift digit
 * from 0 to 4, then each character raised by that shift between two random padding chars, and ends
 * with '&'; decode walks the same layout back.
 */
package com.dratalix.knowledge;

import java.util.Random;

public class ValueCodec {

    public String encode(String text) {

        String result = "";

        int shiftAmount;
        Random generator = new Random();
        shiftAmount = generator.nextInt(5);

        result += "%" + randomPadding() + shiftAmount;

        // Each shifted char is surrounded by one random padding char on both sides
        for (int i=0;i<text.length();i++) {
            result += randomPadding();
            result += (char) ((int) text.charAt(i) + shiftAmount);

            result += randomPadding();
        }

        result += "&";

        return result;
    }

    public String randomPadding() {

        String padding = "";

        int max = 75;
        int paddingIndex;
        Random generator = new Random();
        paddingIndex = generator.nextInt(max);

        // nextInt(75) gives 0 to 74, so padding spans codes 48 to 122 and is never '%' (37) or '&'
        // (38).
        paddingIndex += 48;

        padding = String.valueOf((char)paddingIndex);
        return padding;
    }

    public String decode(String text) {

        String result = "";

        boolean start = false;
        boolean getShiftAmount = true;
        int shiftAmount = 0;

        for (int i=0;i<text.length();i++) {
            if (text.charAt(i) == '%') {
                start = true;
            }
            if (start == true) {
                if (getShiftAmount == true) {
                    // The digit sits two places past '%', and i + 3 lands on the first leading
                    // padding char. Each pass then skips one padding char, unshifts one character
                    // and steps over its trailing padding, so with shift 2 a stored '7' becomes
                    // '5'.
                    shiftAmount = Character.getNumericValue(text.charAt(i+2));
                    i = i + 3;
                    getShiftAmount = false;
                }
                if (text.charAt(i) == '&') {
                    break;
                }
                i++;
                result += (char) ((int) text.charAt(i) - shiftAmount);
                i++;
            }

        }

        return result;
    }
}
