package hk.com.elridex.spapi.profile.web;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Helper to derive the short “language prefix” from a locale constant.
 */
public class LocalePrefixUtil {

    /**
     * @param constant a token like {@code fr_CA}
     * @return the segment before the underscore, or {@code ""} if the input does
     *         not split into exactly two parts
     */
    public static String parseLangPrefix(String constant) {
        // StringUtils.split returns null for null input and drops empty tokens; getLength counts
        // null as 0. So null, "fr" and "a_b_c" give "", and "fr__CA" gives "fr".
        String[] parts = StringUtils.split(constant, '_');
        if (ArrayUtils.getLength(parts) != 2) {
            return "";
        }
        return parts[0];
    }
}
