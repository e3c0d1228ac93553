/*
 * Checks the static helpers that build and take apart web-service URLs. They cover the language
 * prefix cut from a system id, the query parameters added to the profile download URL, a query
 * string split into a map, and the mapping between language codes, ids and locale strings. Each
 * test compares exact outputs and shares no state with the others.
 */
package hk.com.elridex.spapi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.profile.web.LocalePrefixUtil;
import hk.com.elridex.spapi.profile.web.WebLinkHelper;

import java.util.Map;

import okhttp3.HttpUrl;

import org.junit.Test;

/** The URL, query and language rules that the profile download and the web links rest on. */
public class WebLinkRulesTest {

    @Test
    public void brokerPrefixIsTheFirstOfExactlyTwoParts() {
        // A single underscore splits the id into two parts, and the first part is returned with
        // its case kept.
        assertEquals("BS", LocalePrefixUtil.parseLangPrefix("BS_DEMO"));
        // Two underscores in a row still count as one separator here, so the prefix is "fr". Three
        // non-empty parts give "" instead.
        assertEquals("fr", LocalePrefixUtil.parseLangPrefix("fr__CA"));
        // Three parts yield the empty string rather than the first part, and null also yields ""
        // instead of throwing.
        assertEquals("", LocalePrefixUtil.parseLangPrefix("a_b_c"));
        assertEquals("", LocalePrefixUtil.parseLangPrefix(null));
    }

    @Test
    public void profileDownloadCarriesTheLegacyParams() {
        // parseUrlBuilder returns an OkHttp builder for a valid URL. For an unparseable or null
        // string it returns null, as the last two asserts check.
        HttpUrl.Builder builder = WebLinkHelper.parseUrlBuilder("http://localhost/spmpserver/download_systemprofile.php");
        // The last argument becomes app_ver. The empty user id leaves user_id off the query
        // altogether rather than sending it blank.
        WebLinkHelper.addLegacyParams(builder, true, Language.TCHI.getCode(), "BS_DEMO", "", "1.5", "7");
        HttpUrl url = builder.build();

        assertEquals("1", url.queryParameter("langid"));
        assertEquals("BS_DEMO", url.queryParameter("system_id"));
        // appid is not among the arguments, so the helper supplies "8" by itself.
        assertEquals("8", url.queryParameter("appid"));
        assertEquals("7", url.queryParameter("app_ver"));
        assertNull(url.queryParameter("user_id"));
        assertNull(WebLinkHelper.parseUrlBuilder("not a url"));
        assertNull(WebLinkHelper.parseUrlBuilder(null));
    }

    @Test
    public void queriesAreSplitWithoutDecoding() {
        // The query has six pieces between '&'. The empty one, "c" with no '=' and "d=e=f" with
        // two '=' are dropped, which leaves a, b and x. Values are not percent-decoded.
        Map<String, String> query = WebLinkHelper.parseUrlQuery("http://h/p?a=1&&b=&c&d=e=f&x=%20");
        assertEquals(3, query.size());
        assertEquals("1", query.get("a"));
        assertEquals("", query.get("b"));
        assertEquals("%20", query.get("x"));
        // A URL whose query is empty yields null, not an empty map.
        assertNull(WebLinkHelper.parseUrlQuery("http://h/p?"));
        assertEquals("http://h/p", WebLinkHelper.stripQuery("http://h/p?a=1"));
        assertEquals("[{\"prod_code\":2}])", WebLinkHelper.extractJsonArray("cb([{\"prod_code\":1},{\"prod_code\":2}])"));
        // An empty array gives null rather than "[]".
        assertNull(WebLinkHelper.extractJsonArray("cb([])"));
    }

    @Test
    public void languagesMapToLocaleCodes() {
        assertEquals(2, WebLinkHelper.mapLangId(Language.SCHI.getCode()));
        assertEquals("zh_HK", WebLinkHelper.toLocaleCode(Language.TCHI_BIG5));
        // The result of mapLangId is fed straight back into Language.fromCode. For input 4 the
        // chain ends at "zh_CN".
        assertEquals("zh_CN", WebLinkHelper.toLocaleCode(Language.fromCode(WebLinkHelper.mapLangId(4))));
        // parseLanguage ignores case in the locale string, and null falls back to ENG.
        assertEquals(Language.SCHI, WebLinkHelper.parseLanguage("ZH_cn"));
        assertEquals(Language.ENG, WebLinkHelper.parseLanguage(null));
    }

    @Test(expected = NullPointerException.class)
    public void noLanguageHasNoLocaleCode() {
        // toLocaleCode does not guard against null, so the test expects the NullPointerException
        // to escape.
        WebLinkHelper.toLocaleCode(null);
    }
}
