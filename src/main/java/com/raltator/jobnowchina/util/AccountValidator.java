/*
 * Static, stateless format checks. Each one returns false for null and matches the trimmed text
 * against a pattern compiled once. The ID check adds a birth-date test and, for the 18-character
 * form, a weighted checksum. SimpleDateFormat is not thread-safe, so a new one is made per call;
 * with that, every method can be called from any thread.
 */
package com.raltator.jobnowchina.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Format checks for what users type as accounts, bank cards and ID numbers. Each method takes the
 * text as typed (null allowed) and trims it; spaces inside a card number are ignored.
 */
public final class AccountValidator {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** A mainland mobile number: 11 digits starting with 1 (no area-code prefix). */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern CARD_NO = Pattern.compile("^\\d{12,19}$");
    private static final Pattern ID_18 = Pattern.compile("^\\d{17}[0-9Xx]$");
    private static final Pattern ID_15 = Pattern.compile("^\\d{15}$");

    /** Weights and check characters of the 18-digit resident ID (GB 11643, ISO 7064 MOD 11-2). */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private AccountValidator() {
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    /** True for an 11-digit mainland mobile number such as 13800138000, without prefix. */
    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text.trim()).matches();
    }

    /** True for a bank card number of 12 to 19 digits; spaces are ignored. */
    public static boolean isValidCardNo(String text) {
        // Spaces are removed first, so "1234 5678 9012 3456" is read as 16 digits and passes.
        return text != null && CARD_NO.matcher(text.replace(" ", "").trim()).matches();
    }

    /**
     * True for a resident ID number: 18 characters whose birth date is a real past date and whose
     * last character is the check digit of the first 17 (for example 11010519491231002X), or the
     * old 15-digit form with a real yyMMdd birth date.
     */
    public static boolean isValidIdNumber(String text) {
        if (text == null) {
            return false;
        }
        String id = text.trim();
        if (ID_18.matcher(id).matches()) {
            // Characters 6 to 13 (zero-based) hold the yyyyMMdd birth date.
            if (!isPastDate(id.substring(6, 14), "yyyyMMdd")) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // Only the first 17 characters enter the sum, and the pattern has already made
                // sure they are digits.
                sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
            }
            // sum % 11 lies in 0..10 and indexes ID_CHECK. For example, a remainder of 2 requires
            // 'X', accepted in either case because of the toUpperCase.
            return Character.toUpperCase(id.charAt(17)) == ID_CHECK[sum % 11];
        }
        if (ID_15.matcher(id).matches()) {
            // The 15-digit form holds yyMMdd at characters 6 to 11, and it is read as a year in
            // the 1900s.
            return isPastDate("19" + id.substring(6, 12), "yyyyMMdd");
        }
        return false;
    }

    private static boolean isPastDate(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Strict parsing rejects values such as month 13 or day 32 instead of rolling them into
        // the next month.
        format.setLenient(false);
        try {
            Date date = format.parse(text);
            // A future date fails, and so does a year before 1900. The year is read from the first
            // four characters, which for the 15-digit form are always "19".
            return date.getTime() <= System.currentTimeMillis() && Integer.parseInt(text.substring(0, 4)) >= 1900;
        } catch (ParseException e) {
            return false;
        }
    }
}
