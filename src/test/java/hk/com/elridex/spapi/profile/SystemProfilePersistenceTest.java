/*
 * Parses profile lists with Gson from JSON built in the test, stores them through SystemProfileDao
 * and reads them back as SystemProfile and ConnectionProfile objects. The tests check the stored
 * hosts and ports and the service links. They also check how saved login profiles pair with
 * systems, that one unreadable port rejects the whole list, and how PriceLinkGroupDao2 orders
 * watch list items.
 */
package hk.com.elridex.spapi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;

import hk.com.elridex.spapi.common.WebId;
import hk.com.elridex.spapi.profile.json.SystemProfileData;
import hk.com.elridex.spapi.profile.json.SystemProfileResponse;
import hk.com.elridex.spapi.profile.persistence.SpTraderDbHelper;
import hk.com.elridex.spapi.profile.persistence.dao.PriceLinkGroupDao2;
import hk.com.elridex.spapi.profile.persistence.dao.SystemProfileDao;
import hk.com.elridex.spapi.profile.persistence.dto.ConnectionProfile;
import hk.com.elridex.spapi.profile.persistence.dto.LoginProfile;
import hk.com.elridex.spapi.profile.persistence.dto.PriceLinkGroup;
import hk.com.elridex.spapi.profile.persistence.dto.SystemProfile;
import hk.com.elridex.spcore.cache.WatchListItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A downloaded system profile list stored through SpTraderDbHelper and its DAOs, then read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystemProfilePersistenceTest {
    /**
     * The 13 service-link fields every test profile carries, each with a short value such as d for
     * the disclaimer link, so a read-back link can be matched to its field.
     */
    private static final String LINKS = "\"chartLink\":\"c\",\"accsrchLink\":\"a\",\"prodsrchLink\":\"p\",\"categoryLink\":\"k\","
            + "\"prodinfoLink\":\"i\",\"helpLink\":\"h\",\"disclaimerLink\":\"d\",\"pricePortalLink\":\"pp\",\"brokerPortalLink\":\"bp\","
            + "\"traderReportLink\":\"tr\",\"searchPortalLink\":\"sp\",\"notificationRegiter\":\"nr\",\"messagePortalLink\":\"mp\"";

    /**
     * One profile of broker BS. It has two login hosts, the first with a port and the second
     * without, and one price link group whose quote host has spaces around it. Only plinkPort
     * varies, so a test can pass an unreadable port.
     */
    private static String profile(String systemId, String plinkPort) {
        return "{\"brokerId\":\"BS\",\"systemId\":\"" + systemId + "\",\"profileName\":\"Demo\",\"profileName1\":\"HK\",\"profileName2\":\"CN\","
                + "\"lastupdate\":5,\"loginhost\":[\"t1.local:8080\",\"t2.local\"],\"loginhostName\":[\"Main\",\"Backup\"],"
                + "\"sitegroup\":[\"G1\"],\"plinkId\":[83],\"plink\":[\" q.local \"],\"plinkPort\":[\"" + plinkPort + "\"],"
                + "\"infolinkId\":[88],\"infolink\":[\"x.local\"],\"infolinkPort\":[\"9002\"],"
                + "\"longdepthlinkId\":[87],\"longdepthlink\":[\"w.local\"],\"longdepthlinkPort\":[\"9003\"]," + LINKS + "}";
    }

    private SpTraderDbHelper dbHelper;
    private SystemProfileDao dao;
    private final Gson gson = new Gson();

    @Before
    public void setUp() {
        dbHelper = new SpTraderDbHelper(RuntimeEnvironment.getApplication());
        dao = dbHelper.getSystemProfileDao();
    }

    // As ApiEventHandler does with a download: the broker's stored profiles are replaced.
    private void store(String json) {
        dao.deleteBroker("BS");
        // Gson maps the array straight to SystemProfileData objects by field name.
        dao.insertAll(gson.fromJson(json, SystemProfileData[].class));
    }

    @Test
    public void downloadedProfilesAreStoredAndReadBack() {
        String json = "[" + profile("BS_DEMO", "9001") + "]";
        store(json);
        store(json); // a second download replaces the rows instead of adding to them
        SystemProfile stored = dao.findProfile("BS", "BS_DEMO");

        assertEquals("HK", stored.getProfileNameZHHK());
        // Both login hosts are kept in order; each keeps its given string as the host, and its
        // description comes from loginhostName.
        assertEquals(2, stored.gettServerLinkList().size());
        assertEquals("t1.local:8080", stored.gettServerLinkList().get(0).getHost());
        assertEquals("Backup", stored.gettServerLinkList().get(1).getHostDesc());
        assertEquals(1, stored.getPriceLinkGroupList().size());
        PriceLinkGroup group = stored.getPriceLinkGroupList().get(0);
        // The quote host is stored with the spaces around it removed.
        assertEquals("q.local", group.getQuotePriceLinkDef().Host);
        // The port was given as the string "9001" and is read back as the number 9001.
        assertEquals(9001, group.getQuotePriceLinkDef().Port);
        assertEquals("x.local", group.getInfoLinkDef().Host);
        assertEquals(9003, group.getLongPriceLinkDef().Port);
        assertEquals("d", stored.getServiceLink().getLink(WebId.WEBID_DISCLAIMER.getValue()));

        // The extra links of the enhanced profile (ids 1000 and up) outlive a new download.
        SystemProfileResponse response = gson.fromJson("{\"resultCode\":0,\"data\":[{\"systemId\":\"BS_DEMO\","
                + "\"serviceLinks\":[{\"id\":2021,\"url\":\"logo\"},{\"id\":999,\"url\":\"low\"}]}]}", SystemProfileResponse.class);
        // Of these two links, 2021 is expected to remain after the next store(json), while 999 is
        // not found.
        dao.getServiceLinkDao().insertServiceLinks(response.getData()[0]);
        store(json);
        SystemProfile reloaded = dao.findProfile("BS", "BS_DEMO");
        assertEquals("logo", reloaded.getServiceLink().getLink(WebId.WEBID_DEMO_LOGO.getValue()));
        assertNull(reloaded.getServiceLink().getLink(999));

        // A saved login profile is paired with its system; a system without one gets a placeholder.
        LoginProfile login = new LoginProfile();
        login.setProfileName("Mine");
        login.setSystemId("BS_DEMO");
        login.setUserId("U1");
        login.setUsePort80(true);
        dbHelper.getLoginProfileDao().save(login);
        // Stored after the login profile was saved: BS_DEMO pairs with it, while BS_OTHER has no
        // saved login.
        store("[" + profile("BS_DEMO", "9001") + "," + profile("BS_OTHER", "9001") + "]");
        List<ConnectionProfile> profiles = dao.queryConnectionProfiles("BS", true);
        assertEquals(2, profiles.size());
        assertEquals("Mine", profiles.get(0).getLoginProfile().getProfileName());
        assertTrue(profiles.get(0).getLoginProfile().isUsePort80());
        assertEquals("BS_DEMO", profiles.get(0).getLinkedSystemProfile().getSystemId());
        // The second entry's placeholder login takes its system's profile name, Demo, and is not
        // marked as self-created.
        assertEquals("Demo", profiles.get(1).getLoginProfile().getProfileName());
        assertFalse(profiles.get(1).getLoginProfile().isSelfCreate());
    }

    @Test
    public void aSelfCreatedProfileOfAnUnsavedSystemIsListed() {
        store("[" + profile("BS_DEMO", "9001") + "]");
        LoginProfile own = new LoginProfile();
        own.setProfileName("Own");
        own.setSystemId("BS_NEW");
        own.setUserId("U2");
        own.setSelfCreate(true);
        dbHelper.getLoginProfileDao().save(own);

        List<ConnectionProfile> profiles = dao.queryConnectionProfiles("BS", true);
        assertEquals(2, profiles.size());
        assertEquals("BS_DEMO", profiles.get(0).getLinkedSystemProfile().getSystemId());
        assertEquals("Own", profiles.get(1).getLoginProfile().getProfileName());
        // BS_NEW has no stored system, so its self-created login is listed with a null linked
        // system.
        assertNull(profiles.get(1).getLinkedSystemProfile());
    }

    @Test
    public void aBadPortDiscardsTheWholeDownload() {
        // "not-a-port" cannot be read as a number, and BS_A, though valid, is not stored either.
        store("[" + profile("BS_A", "9001") + "," + profile("BS_B", "not-a-port") + "]");

        assertNull(dao.findProfile("BS", "BS_A"));
        assertTrue(dao.queryAllConnectionProfiles(false).isEmpty());
    }

    @Test
    public void watchListItemsKeepTheirOrder() {
        PriceLinkGroupDao2 items = dbHelper.getPriceLinkGroupDao();
        // replaceItems stores B and A at 0 and 1. addItem ignores the given seqNo and appends C at
        // 2, and adding B again still leaves a single B. Deleting A leaves B then C, and C keeps 2
        // rather than being renumbered.
        items.replaceItems("U1", "BS_DEMO", 2, Arrays.asList(item("B", 0), item("A", 1)));
        items.addItem("U1", "BS_DEMO", 2, item("C", 0));
        items.addItem("U1", "BS_DEMO", 2, item("B", 0));
        items.deleteItem("U1", "BS_DEMO", 2, item("A", 0));

        List<WatchListItem> stored = items.getItems("U1", "BS_DEMO", 2);
        assertEquals(2, stored.size());
        assertEquals("B", stored.get(0).getProductCode());
        assertEquals("C", stored.get(1).getProductCode());
        assertEquals(2, stored.get(1).getSeqNo());
        assertFalse(items.isAllowedProduct("U1", "BS_DEMO", "C"));
        // List 3 of the same user and system is empty, so items are kept per list number.
        assertTrue(items.getItems("U1", "BS_DEMO", 3).isEmpty());
    }

    /**
     * A is deleted even though it was stored at 1 and passed to deleteItem with 0, so deletion
     * matches by product code here.
     */
    private static WatchListItem item(String code, int seqNo) {
        WatchListItem item = new WatchListItem(code);
        item.setSeqNo(seqNo);
        return item;
    }
}
