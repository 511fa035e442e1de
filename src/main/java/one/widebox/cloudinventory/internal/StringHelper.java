package one.widebox.cloudinventory.internal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Null-safe string checks and date parsing. A date that does not parse gives null.
 */
public class StringHelper {

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * null stays null.
     */
    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    /**
     * Parses "yyyy-MM-dd".
     */
    public static Date parseDate(String str) {
        return parse(str, "yyyy-MM-dd");
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss", the server's time format.
     */
    public static Date parseDateLogTime(String str) {
        return parse(str, "yyyy-MM-dd HH:mm:ss");
    }

    private static Date parse(String str, String pattern) {
        try {
            // SimpleDateFormat is not thread-safe, so each call makes its own.
            return new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }
}
