/*
 * Checks user-entered strings against fixed rules: emptiness, no white space, e-mail form, and
 * host with an optional port. It also builds random strings from lowercase letters, optional
 * uppercase letters and digits, using one shared SecureRandom.
 */
package app.support;

import java.security.SecureRandom;
import java.util.regex.Pattern;

public abstract class StringUtils {
    private static final Pattern EMAIL = Pattern.compile("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    /**
     * Each label has 1 to 63 letters, digits or hyphens and neither starts nor ends with a hyphen;
     * labels are joined by dots. An optional ':' follows with 1 to 5 digits, and those digits are
     * not compared to any range.
     */
    private static final Pattern HOST = Pattern.compile(
            "^([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*(:\\d{1,5})?$");
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    private static final String DIGITS = "0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * A non-empty value without white space.
     */
    public static boolean isValid(String s) {
        // String.matches must cover the whole string, so ".*\\s.*" is true when a white-space
        // character appears anywhere.
        return !isEmpty(s) && !s.matches(".*\\s.*");
    }

    public static boolean isEmail(String s) {
        return !isEmpty(s) && EMAIL.matcher(s).matches();
    }

    /**
     * A host name or IPv4 address, with an optional port: "127.0.0.1:8080" and "api.example"
     * pass, "http://a" and "a b" fail.
     */
    public static boolean isValidHost(String s) {
        return !isEmpty(s) && HOST.matcher(s).matches();
    }

    public static String randomLetters(int count, boolean upperCase) {
        // With upperCase the alphabet has 52 letters; without it, 26.
        return random(count, upperCase ? LETTERS + LETTERS.toUpperCase() : LETTERS);
    }

    public static String randomChars(int count, boolean upperCase) {
        return random(count, (upperCase ? LETTERS + LETTERS.toUpperCase() : LETTERS) + DIGITS);
    }

    /**
     * Each character is picked uniformly from alphabet. A count of zero gives an empty string, and
     * a negative count throws from the StringBuilder constructor.
     */
    private static String random(int count, String alphabet) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }
}
