package hk.com.elridex.spapi.profile.web;

import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.common.WebId;
import hk.com.elridex.spapi.profile.persistence.dto.ConnectionProfile;
import hk.com.elridex.spapi.profile.persistence.dto.SystemProfile;
import hk.com.elridex.spapi.util.SPLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.HttpUrl;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Helper to resolve a {@link WebId} to a fully-qualified URL, optionally
 * overridden by the currently selected {@link ConnectionProfile}'s service-link
 * map, then to assemble an {@link HttpUrl.Builder} with the
 * standard application query parameters (language, app id, version, user id,
 * SSO token).
 *
 */
public class WebLinkHelper {

    /**
     * Resolve the URL to open for a given {@link WebId}. The profile-supplied
     * service-link wins when (a) the caller asked for it via
     * {@code useServiceLinkIfExists} or (b) trade context option 158 is
     * enabled. Otherwise the trade context's default is used.
     * Falls back to the trade-context URL when the profile contains no entry
     * for the requested id.
     *
     * @param apiProxy                native API proxy (for trade context
     *                                defaults)
     * @param activeProfile           currently selected {@link ConnectionProfile}
     * @param webId                   id identifying which URL to resolve
     * @param useServiceLinkIfExists  if {@code true}, use the profile-supplied
     *                                link even when option 158 is not enabled
     * @return resolved URL, possibly {@code null}
     */
    public static String resolveServiceUrl(SPNativeApiProxyWrapper apiProxy, ConnectionProfile activeProfile, WebId webId, boolean useServiceLinkIfExists) {
        String url = apiProxy.getTradeContext().getHyperlink2(webId);
        // The profile override is considered only when a profile is given. With no profile the
        // trade-context link is used, and an empty one becomes null.
        if (activeProfile != null && (useServiceLinkIfExists || apiProxy.getTradeContext().isAppOptionsSet2(158))) {
            SystemProfile systemProfile = activeProfile.getLinkedSystemProfile();
            if (systemProfile != null && systemProfile.getServiceLink() != null) {
                String profileUrl = systemProfile.getServiceLink().getLink(webId.getValue());
                // An empty profile entry does not replace the trade-context link. That link is
                // kept unless it is also empty, in which case the result is null rather than "".
                if (StringUtils.isNotEmpty(profileUrl)) {
                    url = profileUrl;
                } else if (!StringUtils.isNotEmpty(url)) {
                    url = null;
                }
            }
        } else if (!StringUtils.isNotEmpty(url)) {
            url = null;
        }
        if (SPLog.debugMode) {
            WebId webId2 = WebId.WEBID_PRODUCT_CATALOG_AFTER_LOGIN;
        }
        return url;
    }

    /**
     * Remap a numeric language code: 3 becomes 1, 4 becomes 2, every other
     * code is returned unchanged.
     *
     * @param langCode numeric code, e.g. SPNativeApiProxyWrapper.getLanguage().getCode()
     * @return remapped language id
     */
    public static int mapLangId(int langCode) {
        // Codes 0 to 2 pass through unchanged. Examples: 3 gives 1, 4 gives 2, 7 gives 7.
        switch (langCode) {
            case 0:
            case 1:
            case 2:
                return langCode;
            case 3:
                return 1;
            case 4:
                return 2;
            default:
                return langCode;
        }
    }

    /**
     * Build a locale-like string ({@code en}/{@code zh_CN}/{@code zh_HK}) from a
     * {@link Language}. Returns {@code en} for ENG and any unmatched value.
     *
     * @param language UI language
     * @return locale-like keyword
     */
    public static String toLocaleCode(Language language) {
        // A null language throws NullPointerException from the switch; it does not fall to the
        // default.
        switch (language) {
            case ENG:
                return "en";
            case TCHI:
            case TCHI_BIG5:
                return "zh_HK";
            case SCHI:
            case SCHI_GB:
                return "zh_CN";
            default:
                return "en";
        }
    }

    /**
     * join map entries as {@code key=value} pairs separated by {@code &}.
     *
     * @param params query-string entries
     * @return concatenated query string without leading {@code ?}
     */
    public static String buildQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // Keys and values are appended as given, without URL encoding, and a null value
            // appears as "null". Pair order follows the map's iteration order.
            sb.append(entry.getKey()).append("=").append(entry.getValue());
            // The separator goes only between entries, so {a=1, b=2} gives "a=1&b=2" and an empty
            // map gives "".
            if (iterator.hasNext()) {
                sb.append("&");
            }
        }
        return sb.toString();
    }

    /**
     * Resolve {@code webId} and parse it into an {@link HttpUrl.Builder}
     * for caller to add parameters, returning {@code null} if the URL cannot be
     * parsed.
     *
     * @param apiProxy      native API proxy
     * @param activeProfile currently selected {@link ConnectionProfile}
     * @param webId         identifier identifying the target page
     * @return URL builder, or {@code null} on URL parse failure
     */
    public static HttpUrl.Builder createUrlBuilder(SPNativeApiProxyWrapper apiProxy, ConnectionProfile activeProfile, WebId webId) {
        // This goes through resolveUrl, so the profile link is used here only when option 158 is
        // on.
        return parseUrlBuilder(resolveUrl(apiProxy, activeProfile, webId));
    }

    /**
     * Parse a URL string into an {@link HttpUrl.Builder}, returning {@code null}
     * on any parse failure (empty input, invalid URL).
     *
     * @param urlString raw URL string
     * @return parsed builder, or {@code null}
     */
    public static HttpUrl.Builder parseUrlBuilder(String urlString) {
        // A null URL from resolution is caught here before parsing.
        if (StringUtils.isEmpty(urlString)) {
            return null;
        }
        // A null result and a thrown exception both end as null, so callers need only a null
        // check.
        try {
            HttpUrl url = HttpUrl.parse(urlString);
            if (url == null) {
                return null;
            }
            return url.newBuilder();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Append the language, app-identity and user-id/SSO parameters to
     * {@code urlBuilder}; same as {@link #addRequestParams} with the user-id
     * block included.
     *
     * @param apiProxy     native API proxy
     * @param urlBuilder   target URL builder; mutated in place
     * @param mapLangToS3p when {@code true}, the language code is
     *                     remapped via {@link #mapLangId(int)}
     */
    public static void addCommonParams(SPNativeApiProxyWrapper apiProxy, HttpUrl.Builder urlBuilder, boolean mapLangToS3p) {
        addRequestParams(apiProxy, urlBuilder, mapLangToS3p, true);
    }

    /**
     * Append the full application query parameter set:
     * <ul>
     * <li>{@code langid} — numeric language id</li>
     * <li>{@code system_id} — system id from the trade context</li>
     * <li>{@code appid} — fixed value 8</li>
     * <li>{@code rel} / {@code ver} — release &amp; version</li>
     * <li>{@code app_rel} / {@code app_ver} — app release &amp; version</li>
     * <li>{@code lang_code} — locale-like keyword</li>
     * <li>when {@code includeUserId} is true: {@code user_id}, optional
     * {@code sso_token}, {@code sso_time}</li>
     * </ul>
     *
     * @param apiProxy      native API proxy
     * @param urlBuilder    target URL builder; mutated in place
     * @param mapLangToS3p  remap the language code via {@link #mapLangId(int)}
     * @param includeUserId include the user-id / SSO block
     */
    public static void addRequestParams(SPNativeApiProxyWrapper apiProxy, HttpUrl.Builder urlBuilder, boolean mapLangToS3p, boolean includeUserId) {
        // The possibly remapped id feeds both langid and lang_code, so the two parameters always
        // agree. For example, code 3 with remapping sends langid=1 and lang_code from
        // Language.fromCode(1).
        int langid = apiProxy.getLanguage().getCode();
        if (mapLangToS3p) {
            langid = mapLangId(langid);
        }
        urlBuilder.addQueryParameter("langid", String.valueOf(langid));
        urlBuilder.addQueryParameter("system_id", apiProxy.getTradeContext().getSystemId2());
        // appid is the same fixed value on every request built here.
        urlBuilder.addQueryParameter("appid", String.valueOf(8));
        urlBuilder.addQueryParameter("rel", String.valueOf(apiProxy.getTradeContext().getServerReleaseNo2()));
        urlBuilder.addQueryParameter("ver", String.valueOf(apiProxy.getTradeContext().getServerVersionNo2()));
        urlBuilder.addQueryParameter("app_rel", String.valueOf(apiProxy.getTradeContext().getAppReleaseNo2()));
        urlBuilder.addQueryParameter("app_ver", String.valueOf(apiProxy.getTradeContext().getAppVersionNo2()));
        urlBuilder.addQueryParameter("lang_code", toLocaleCode(Language.fromCode(langid)));
        if (includeUserId) {
            urlBuilder.addQueryParameter("user_id", String.valueOf(apiProxy.getTradeContext().getUserId2()));
            String ssoToken = apiProxy.getTradeContext().getServerSSOToken2();
            // sso_token is left out when empty, but sso_time is always sent alongside user_id.
            if (StringUtils.isNotEmpty(ssoToken)) {
                urlBuilder.addQueryParameter("sso_token", ssoToken);
            }
            urlBuilder.addQueryParameter("sso_time", String.valueOf(apiProxy.getTradeContext().getServerAccountLoginTime2()));
        }
    }

    /**
     * Append every entry in {@code paramsToAdd} as a query parameter to {@code urlBuilder}.
     *
     * @param urlBuilder  target URL builder; mutated in place
     * @param paramsToAdd entries to append, in iteration order
     */
    public static void addMapParams(HttpUrl.Builder urlBuilder, Map<String, String> paramsToAdd) {
        // Parameters are appended in the map's iteration order, and existing ones with the same
        // name are not removed.
        for (Map.Entry<String, String> entry : paramsToAdd.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Only system_id and user_id are skipped when empty. app_rel and app_ver are always added. No
     * rel, ver or lang_code is sent.
     */
    public static void addLegacyParams(HttpUrl.Builder urlBuilder, boolean mapLangToS3p, int langId, String appId, String userId, String clientRel, String clientVer) {
        if (mapLangToS3p) {
            langId = mapLangId(langId);
        }
        urlBuilder.addQueryParameter("langid", String.valueOf(langId));
        if (StringUtils.isNotEmpty(appId)) {
            urlBuilder.addQueryParameter("system_id", appId);
        }
        urlBuilder.addQueryParameter("appid", String.valueOf(8));
        urlBuilder.addQueryParameter("app_rel", clientRel);
        urlBuilder.addQueryParameter("app_ver", clientVer);
        if (StringUtils.isNotEmpty(userId)) {
            urlBuilder.addQueryParameter("user_id", userId);
        }
    }

    /**
     * Resolve the URL for {@code webId}, using the profile-supplied service-link
     * only when trade context option 158 is enabled.
     *
     * @param apiProxy       native API proxy
     * @param activeProfile  active profile passed to
     *                       {@link #resolveServiceUrl(SPNativeApiProxyWrapper, ConnectionProfile, WebId, boolean)}
     * @param webId          page identifier
     * @return resolved URL, or {@code null}
     */
    public static String resolveUrl(SPNativeApiProxyWrapper apiProxy, ConnectionProfile activeProfile, WebId webId) {
        // Passing false means the profile link wins only when trade context option 158 is enabled.
        return resolveServiceUrl(apiProxy, activeProfile, webId, false);
    }

    /**
     * Returns a JSON array that starts at the first {@code {"prod_code"} object
     * preceded by a comma, or {@code null} if there is none.
     */
    public static String extractJsonArray(String jsonpWrappedArray) {
        // Only an object preceded by a comma matches. For
        // "cb([{\"prod_code\":1},{\"prod_code\":2}])" the result is "[{\"prod_code\":2}])". Null
        // input throws.
        int idx = jsonpWrappedArray.indexOf(",{\"prod_code\"");
        if (idx == -1) {
            return null;
        }
        // The +1 drops the matched comma, and the opening bracket is supplied in its place.
        return "[" + jsonpWrappedArray.substring(idx + 1);
    }

    /**
     * Matching ignores case. Null and every other value give ENG. toLocaleCode(TCHI_BIG5) parses
     * back as TCHI, not TCHI_BIG5.
     */
    public static Language parseLanguage(String localeCode) {
        if (StringUtils.equalsIgnoreCase(localeCode, "zh_HK")) {
            return Language.TCHI;
        }
        if (StringUtils.equalsIgnoreCase(localeCode, "zh_CN")) {
            return Language.SCHI;
        }
        return Language.ENG;
    }

    public static String stripQuery(String urlString) {
        int i = StringUtils.indexOf(urlString, '?');
        return i != -1 ? StringUtils.substring(urlString, 0, i) : urlString;
    }

    public static Map<String, String> parseUrlQuery(String urlString) {
        // Empty tokens are dropped, so "u?", "?a=1" and "u?a?b" all give null rather than an empty
        // map.
        String[] urlParts = StringUtils.split(urlString, '?');
        if (ArrayUtils.getLength(urlParts) == 2) {
            return parseQueryString(urlParts[1]);
        }
        return null;
    }

    public static Map<String, String> parseQueryString(String queryString) {
        Map<String, String> queryValues = new HashMap<>();
        // Empty segments such as in "a=1&&b=2" are skipped, and a null query gives an empty map.
        String[] queryStringArray = StringUtils.split(queryString, '&');
        if (ArrayUtils.isNotEmpty(queryStringArray)) {
            for (String str_query : queryStringArray) {
                // Empty tokens are kept, so "a=" stores "" while "a" and "a=b=c" are skipped.
                // Nothing is URL-decoded, and a repeated key keeps its last value.
                String[] queryArray = StringUtils.splitPreserveAllTokens(str_query, '=');
                int queryLength = ArrayUtils.getLength(queryArray);
                if (queryLength == 2) {
                    queryValues.put(queryArray[0], queryArray[1]);
                }
            }
        }
        return queryValues;
    }

    // The app's other names for the members above.

    public static void addQueryParameters(HttpUrl.Builder urlBuilder, Map<String, String> paramsToAdd) {
        addMapParams(urlBuilder, paramsToAdd);
    }
}
