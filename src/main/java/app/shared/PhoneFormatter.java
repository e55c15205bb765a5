package app.shared;

/**
 * Phone numbers for display and for matching.
 */
public class PhoneFormatter {

    /**
     * A North American number made of digits only is shown grouped: "5551234567" gives
     * "(555) 123-4567", "15551234567" and "+15551234567" give "+1 (555) 123-4567", "5551234"
     * gives "555-1234". Anything else (extensions such as "101", names, SIP addresses, other
     * lengths) is returned as it is.
     */
    public static String format(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.startsWith("+") ? number.substring(1) : number;
        if (digits.isEmpty() || !digits.matches("[0-9]+")) {
            return number;
        }
        if (digits.length() == 11 && digits.charAt(0) == '1') {
            return "+1 " + format(digits.substring(1));
        }
        if (number.startsWith("+")) {
            return number;
        }
        if (digits.length() == 10) {
            return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
        }
        if (digits.length() == 7) {
            return digits.substring(0, 3) + "-" + digits.substring(3);
        }
        return number;
    }

    /** The same as format(String). */
    public static String formatNumber(String number) {
        return format(number);
    }

    /**
     * The digits of a number, every other character dropped: "(555) 123-4567" and
     * "555.123.4567" both give "5551234567". null gives "".
     */
    public static String normalize(String number) {
        if (number == null) {
            return "";
        }
        return number.replaceAll("[^0-9]", "");
    }

    /** The same as normalize(String). */
    public static String normalizeNumber(String number) {
        return normalize(number);
    }
}
