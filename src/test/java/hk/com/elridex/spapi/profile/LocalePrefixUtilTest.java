package hk.com.elridex.spapi.profile;

import static org.junit.Assert.assertEquals;

import hk.com.elridex.spapi.profile.web.LocalePrefixUtil;

import org.junit.Test;

/** The broker prefix that the service links are stored under. */
public class LocalePrefixUtilTest {

    @Test
    public void prefixIsTheFirstOfExactlyTwoParts() {
        assertEquals("BS", LocalePrefixUtil.parseLangPrefix("BS_DEMO"));
        assertEquals("fr", LocalePrefixUtil.parseLangPrefix("fr__CA"));
        assertEquals("", LocalePrefixUtil.parseLangPrefix("a_b_c"));
        assertEquals("", LocalePrefixUtil.parseLangPrefix("fr"));
        assertEquals("", LocalePrefixUtil.parseLangPrefix(null));
    }
}
