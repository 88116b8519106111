/*
 * Stateless static helpers: truncating strings, cleaning grid sort parameters before they are
 * spliced into SQL, formatting and strictly validating dates, forgiving number parsing and an MD5
 * digest. Each date method builds its own SimpleDateFormat, so no formatter instance is shared
 * between threads.
 */
package com.talnoro.base;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Util {
    
    // Cut max string length.
    public static String setStringLength(String s, int len) {
        // The result can be three characters longer than len: abcdef with len 3 gives abc.... A
        // null s throws.
        if (s.length() > len) s = s.substring(0, len) + "...";
        return s;
    }

    // Keeps only identifier characters in the sort column to prevent SQL injection;
    // a blank sort column sorts by the first column.
    public static String formatOrder(String fld) {
        // Keeps letters, digits, underscore, dot, comma and space, so name desc;-- becomes name
        // desc.
        String order = fld.replaceAll("[^\\w., ]", "");
        return order.trim().isEmpty() ? "1" : order;
    }

    public static String formatOrderDir(String dir) {
        // Only the exact text asc sorts ascending. ASC, an empty string or any other value gives
        // desc, and null throws.
        return dir.equals("asc") ? "asc" : "desc";
    }

    // Date Format Pattern.
    public static String setSimpleDateFormat(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
    
    // Date Format Pattern.
    public static Date setSimpleDateFormat(String date) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(date);
    }
    
    // Date Format Pattern.
    public static Date setSimpleDateFormat_XLS(String date) throws Exception {
        return new SimpleDateFormat("MM/dd/yyyy").parse(date);
    }
    
    // Date Increment.
    public static Date incrementDate(Date date, int value) {
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        c.add(Calendar.DATE, value);
        return c.getTime();
    }
    
    // Parses the whole text strictly, or throws.
    private static void parseWhole(String pattern, String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        // parse with a ParsePosition returns null instead of throwing. The index check rejects
        // text that has characters left over after a valid date.
        if (format.parse(date, position) == null || position.getIndex() != date.length())
            throw new ParseException(date, position.getIndex());
    }

    /**
     * Tries year-month-day, then year-month, then year alone. It returns the input unchanged on
     * the first strict match and null when none matches.
     */
    public static String validateDate(String date) {
        if (date == null) {
            return null;
        } else {
            try {
                parseWhole("yyyy-MM-dd", date);
                return date;
            } catch(Exception e1) {
                try {
                    parseWhole("yyyy-MM", date);
                    return date;
                } catch(Exception e2) {
                    try {
                        parseWhole("yyyy", date);
                        return date;
                    } catch(Exception e3) {
                        return null;
                    }
                }
            }
        }
    }
    
    // To avoid Integer cast problem.
    public static Integer getIntValue(String value) {
        if (value == null || value.equals("")) {
            return null;
        } else {
            try {
                // A decimal such as 12.5 fails Integer.valueOf and yields null.
                return Integer.valueOf(value);
            } catch(Exception e) {
                return null;
            }
        }
    }
    
    public static Long getLongValue(String value) {
        if (value == null || value.equals("")) {
            return 0L;
        } else {
            try {
                // Parses through double and truncates toward zero, so 12.9 gives 12 and -3.7 gives
                // -3. Empty or null input gives 0 here, where getIntValue gives null.
                return new Long(new Double(Double.parseDouble(value)).longValue());
            } catch(Exception e1) {
                try {
                    return Long.valueOf(value);
                } catch(Exception e2) {
                    // Text that is not a number maps to its first character's numeric value minus
                    // 9. The letter a gives 10 - 9 = 1, and a character with no numeric value
                    // gives -1 - 9 = -10.
                    return new Long(Character.getNumericValue(value.charAt(0)) - 9);
                }
            }
        }
    }
    
    public static byte[] incode(String input) {

        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(input.getBytes("UTF8"));
            // Returns the 16-byte MD5 digest of the UTF-8 bytes. If that fails, the input's bytes
            // in the default encoding are returned instead.
            return algorithm.digest();
        } catch (Exception e) {
            e.printStackTrace();
            return input.getBytes();
        }
    }
    
}
