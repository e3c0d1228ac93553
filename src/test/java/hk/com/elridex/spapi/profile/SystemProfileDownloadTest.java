/*
 * Runs SystemProfileManager's download against a local web server that is started for each test,
 * with the server's address written to the ProfileBaseUrl preference. A listener turns each
 * callback into a string in a queue. On completion, it first replaces the broker's stored
 * profiles, so by the time a test reads "completed" the database is filled. The tests check what
 * was stored, and which failure callbacks come once the server is stopped.
 */
package hk.com.elridex.spapi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import hk.com.elridex.spapi.common.WebId;
import hk.com.elridex.spapi.profile.json.SystemProfileData;
import hk.com.elridex.spapi.profile.listener.DownloadSystemProfileListener;
import hk.com.elridex.spapi.profile.persistence.SpTraderDbHelper;
import hk.com.elridex.spapi.profile.persistence.dao.SystemProfileDao;
import hk.com.elridex.spapi.profile.persistence.dto.PriceLinkGroup;
import hk.com.elridex.spapi.profile.persistence.dto.SystemProfile;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import webstub.WebStubServer;

/**
 * SystemProfileManager finds the profile service through the "ProfileBaseUrl" preference, runs its
 * speed test and download against the stand-in, and the listener stores the profiles as
 * ApiEventHandler does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystemProfileDownloadTest {
    /**
     * Callback outcomes in arrival order. A blocking queue lets the test thread wait for them.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private SystemProfileDao dao;
    private SystemProfileManager manager;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        baseUrl = WebStubServer.start();
        // commit() writes synchronously, so the preference is in place before the manager is built
        // just below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ProfileBaseUrl", baseUrl).commit();
        dao = new SpTraderDbHelper(app).getSystemProfileDao();
        manager = new SystemProfileManager(null, app);
        manager.addDownloadListener(new DownloadSystemProfileListener() {
            @Override
            public void onDownloadCompleted(SystemProfileData[] profileData) {
                // The stored profiles are deleted using the first entry's broker id only, so each
                // download is treated as one broker's list.
                dao.deleteBroker(profileData[0].getBrokerId());
                dao.insertAll(profileData);
                events.add("completed " + profileData.length);
            }

            @Override
            public void onDownloadError(Exception e) {
                events.add("error");
            }

            @Override
            public void onSpeedTestRequestFailed() {
                events.add("speed test failed");
            }

            @Override
            public void onSpeedTestAllFailed() {
                events.add("all failed");
            }
        });
    }

    @After
    public void tearDown() {
        // Also runs after tests that have already stopped the server themselves.
        WebStubServer.stop();
    }

    private String next() throws InterruptedException {
        // Returns null after 15 seconds, which fails the following assertEquals against the
        // awaited string.
        return events.poll(15, TimeUnit.SECONDS);
    }

    @Test
    public void profilesOfTheSystemsBrokerLandInTheDatabase() throws Exception {
        // With no URL list given, the manager goes by the base URL from the preference, and the
        // server is expected to send 2 profiles.
        manager.downloadSystemProfile(null, "SP_F", null);

        assertEquals("completed 2", next());
        assertEquals(baseUrl, manager.getBaseUrl());
        SystemProfile futures = dao.findProfile("SP", "SP_F");
        assertEquals("Local Futures", futures.getProfileNameEN());
        assertEquals("127.0.0.1:8080", futures.gettServerLinkList().get(0).getHost());
        PriceLinkGroup group = futures.getPriceLinkGroupList().get(0);
        assertEquals("127.0.0.1", group.getQuotePriceLinkDef().Host);
        assertEquals(8081, group.getQuotePriceLinkDef().Port);
        assertEquals(8083, group.getLongPriceLinkDef().Port);
        // Stored service links are built on the server's base URL.
        assertEquals(baseUrl + "/web/disclaimer", futures.getServiceLink().getLink(WebId.WEBID_DISCLAIMER.getValue()));
        assertTrue(dao.profileExists("SP_S"));
        // SP_S was stored alongside SP_F, while SPAPIDEMO_F was not.
        assertFalse(dao.profileExists("SPAPIDEMO_F"));
    }

    @Test
    public void aStoppedServerReachesTheErrorPaths() throws Exception {
        manager.downloadSystemProfile(null, "BS_F", null);
        // This first download succeeds and fixes the base URL that the following calls use.
        assertEquals("completed 2", next());

        WebStubServer.stop();
        // The chosen base URL fails the download and is dropped ...
        manager.downloadSystemProfile(null, "BS_F", null);
        assertEquals("error", next());
        // ... so the next download tests the speed again, and that fails too.
        manager.downloadSystemProfile(null, "BS_F", null);
        assertEquals("speed test failed", next());
        assertEquals("all failed", next());
    }

    @Test
    public void aSpeedTestOfTwoDeadUrlsReportsThatAllFailed() throws Exception {
        WebStubServer.stop();
        // Both URLs are dead, so there is one speed-test failure per URL and then a single "all
        // failed".
        manager.downloadSystemProfile(Arrays.asList(baseUrl, baseUrl + "/backup"), "BS_F", null);

        assertEquals("speed test failed", next());
        assertEquals("speed test failed", next());
        assertEquals("all failed", next());
    }
}
