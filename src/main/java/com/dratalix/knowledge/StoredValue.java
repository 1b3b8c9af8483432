/*
 * Carries one value read from UserStore under its key label and gives read access that never
 * returns null.
 */
package com.dratalix.knowledge;

import android.util.Log;

class StoredValue {

    private String key;
    private String value;

    public StoredValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {

        String result;
        if (value == null) {
            Log.e("MYTAG", "Value is null, returning empty");
            // Null becomes empty text, so callers can call equals on the result directly.
            result = "";
        } else {
            result = value;
        }

        return result;
    }

    public int getIntValue() {

        int result = 0;
        
        // Absent or blank values yield 0.
        if (value == null) {
            result = 0;
            Log.e("MYTAG", "Error in get Integer Value. Value is null. Returning 0");
        } else if (value.equals("")) {
            result = 0;
            Log.e("MYTAG", "Parsing empty data to 0 in getIntegerValue");
        } else {
            try {
                // Non-numeric text such as "abc" leaves result at 0; "12" gives 12.
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Log.e("MYTAG", "Number Format Exception!");
            }
        }
        return result;
    }
}
