/*
 * Opens the app's SQLite database file and creates its schema on first open, or brings an older
 * file up to version 4. It then hands out one DAO per table group, all bound to the same writable
 * database. The DAO fields are set when the helper is constructed, and their getWritableDatabase
 * calls are what open the file and trigger onCreate or onUpgrade. The getters only return those
 * instances.
 */
package hk.com.elridex.spapi.profile.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import hk.com.elridex.spapi.profile.persistence.dao.InboxDao;
import hk.com.elridex.spapi.profile.persistence.dao.LoginProfileDao;
import hk.com.elridex.spapi.profile.persistence.dao.MessageReportDao;
import hk.com.elridex.spapi.profile.persistence.dao.WatchlistDao;
import hk.com.elridex.spapi.profile.persistence.dao.SysParamDao;
import hk.com.elridex.spapi.profile.persistence.dao.SystemProfileDao;
import hk.com.elridex.spapi.profile.persistence.dao.PriceLinkGroupDao2;
import hk.com.elridex.spapi.profile.persistence.dao.ServiceLinkDao2;

/**
 * SQLite schema/migration helper. Creates the persistence tables and builds
 * the DAOs on the writable database. Version 2 adds the inbox/report tables,
 * version 3 the inbox lookup index, version 4 the login-profile encryption
 * columns.
 *
 */
public class SpTraderDbHelper extends SQLiteOpenHelper {
    public final String logTag = getClass().getName();
    /**
     * Field initialisers run right after the SQLiteOpenHelper constructor, so constructing this
     * helper opens the database at once. The first call may run onCreate or onUpgrade, and
     * SQLiteOpenHelper returns the already-open database to the later calls, so all eight DAOs
     * share one connection.
     */
    private SystemProfileDao systemProfileDao = new SystemProfileDao(getWritableDatabase());
    private SysParamDao tServerLinkDao = new SysParamDao(getWritableDatabase());
    private PriceLinkGroupDao2 priceLinkGroupDao = new PriceLinkGroupDao2(getWritableDatabase());
    private ServiceLinkDao2 serviceLinkDao = new ServiceLinkDao2(getWritableDatabase());
    private LoginProfileDao loginProfileDao = new LoginProfileDao(getWritableDatabase());
    private WatchlistDao watchlistDao = new WatchlistDao(getWritableDatabase());
    private InboxDao inboxDao = new InboxDao(getWritableDatabase());
    private MessageReportDao messageReportDao = new MessageReportDao(getWritableDatabase());

    public SpTraderDbHelper(Context context) {
        // The framework compares version 4 with the version stored in the file: a new file goes to
        // onCreate, and a lower stored version goes to onUpgrade with newVersion 4.
        super(context, "SPTrader.s3db", null, 4);
    }

    public SystemProfileDao getSystemProfileDao() {
        return this.systemProfileDao;
    }

    public SysParamDao getTServerLinkDao() {
        return this.tServerLinkDao;
    }

    public PriceLinkGroupDao2 getPriceLinkGroupDao() {
        return this.priceLinkGroupDao;
    }

    public ServiceLinkDao2 getServiceLinkDao() {
        return this.serviceLinkDao;
    }

    public LoginProfileDao getLoginProfileDao() {
        return this.loginProfileDao;
    }

    public WatchlistDao getWatchlistDao() {
        return this.watchlistDao;
    }

    public InboxDao getInboxDao() {
        return this.inboxDao;
    }

    /**
     * Returns the same instance as getInboxDao, so callers of either method share one DAO.
     */
    public InboxDao getInboxMessageDao() {
        return this.inboxDao;
    }

    public MessageReportDao getMessageReportDao() {
        return this.messageReportDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install builds the whole schema here and onUpgrade is not called, so each schema
        // change must appear both in this method and in onUpgrade.
        db.execSQL("CREATE TABLE IF NOT EXISTS SYSTEM_PROFILES (BROKER_ID TEXT NOT NULL, SYSTEM_ID TEXT NOT NULL, PROFILE_NAME_EN TEXT NOT NULL, PROFILE_NAME_ZH_HK TEXT NOT NULL, PROFILE_NAME_ZH_CN TEXT NOT NULL, LAST_UPDATE_TIME INTEGER NOT NULL  )");
        db.execSQL("CREATE TABLE IF NOT EXISTS TSERVER_LINKS (HOST_NAME TEXT NOT NULL, HOST TEXT NOT NULL, SEQ_NO INTEGER NOT NULL, BROKER_ID TEXT NOT NULL, SYSTEM_ID TEXT NOT NULL  )");
        db.execSQL("CREATE TABLE IF NOT EXISTS PRICELINK_GROUP (GROUP_NAME TEXT NOT NULL, HOST_TYPE TEXT NOT NULL, HOST TEXT NOT NULL, PORT INTEGER NOT NULL, SEQ_NO INTEGER NOT NULL, BROKER_ID TEXT NOT NULL, SYSTEM_ID TEXT NOT NULL  )");
        db.execSQL("CREATE TABLE IF NOT EXISTS SERVICE_LINKS (BROKER_ID TEXT NOT NULL, SYSTEM_ID TEXT NOT NULL, LINK_ID TEXT NOT NULL, URL TEXT NOT NULL  )");
        db.execSQL("CREATE TABLE IF NOT EXISTS LOGIN_PROFILE (PROFILE_NAME TEXT NOT NULL, USER_ID TEXT NOT NULL, PORT_80 INTEGER DEFAULT 0 NOT NULL, LANG INTEGER NOT NULL DEFAULT 0, SYSTEM_ID TEXT NOT NULL, SELF_CREATE INTEGER DEFAULT 0 NOT NULL, PRIMARY KEY (PROFILE_NAME) )");
        db.execSQL("CREATE TABLE IF NOT EXISTS WATCHLIST (USER_ID TEXT NOT NULL, SYSTEM_ID TEXT NOT NULL, PAGE_ID INTEGER NOT NULL, WATCHLIST_NAME TEXT NOT NULL, PRIMARY KEY (USER_ID, SYSTEM_ID, PAGE_ID) )");
        db.execSQL("CREATE TABLE IF NOT EXISTS WATCHLIST_ITEM (USER_ID TEXT NOT NULL, SYSTEM_ID TEXT NOT NULL, PAGE_ID INTEGER NOT NULL, PRODUCT_CODE TEXT NOT NULL, CREATE_TIME INTEGER NOT NULL, SEQ_NO INTEGER NOT NULL, PRIMARY KEY (USER_ID, SYSTEM_ID, PAGE_ID, PRODUCT_CODE) )");
        db.execSQL("CREATE TABLE IF NOT EXISTS SYS_PARAM (PARAM_NAME TEXT NOT NULL, PARAM_VALUE TEXT NOT NULL,  PRIMARY KEY (PARAM_NAME) )");
        db.execSQL("CREATE TABLE IF NOT EXISTS INBOX (MESSAGE_ID TEXT NOT NULL, SYSTEM_ID TEXT NOT NULL, USER_ID TEXT NOT NULL, SUBJECT TEXT NULL, CONTENT TEXT NULL, EXTRA_DATA TEXT NULL, CATEGORY INTEGER NULL, TAGS TEXT NULL, CREATED_DATE INTEGER NOT NULL, LOCAL_CREATED_DATE INTEGER NOT NULL, MSG_READ INTEGER DEFAULT 0,  PRIMARY KEY (MESSAGE_ID) )");
        // Indexes INBOX by system and user with the newest CREATED_DATE first; the version-3 step
        // creates the same index.
        db.execSQL("CREATE INDEX IF NOT EXISTS inbox_lookup_idx ON INBOX(SYSTEM_ID, USER_ID, CREATED_DATE DESC)");
        db.execSQL("CREATE TABLE IF NOT EXISTS MESSAGE_REPORT (MESSAGE_ID TEXT NOT NULL, CREATED_DATE INTEGER NOT NULL, MESSAGE_STATE TEXT NOT NULL,  PRIMARY KEY (MESSAGE_ID) )");

        // Runs after LOGIN_PROFILE is created, so a new database ends with the same columns as one
        // upgraded to version 4.
        db.execSQL("ALTER TABLE LOGIN_PROFILE ADD COLUMN ENCRYPT_IV TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE LOGIN_PROFILE ADD COLUMN USER_ID_ENCRYPTED INTEGER DEFAULT 0 NOT NULL");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps test newVersion, not oldVersion, so with version 4 all three run on every
        // upgrade. For example, upgrading from 3 still executes the version-2 and version-3
        // statements, which IF NOT EXISTS turns into no-ops when the table or index is already
        // there.
        if (newVersion >= 2) {
            // Same DDL as in onCreate; the two copies must stay identical so new and upgraded
            // databases match.
            db.execSQL("CREATE TABLE IF NOT EXISTS INBOX (MESSAGE_ID TEXT NOT NULL, SYSTEM_ID TEXT NOT NULL, USER_ID TEXT NOT NULL, SUBJECT TEXT NULL, CONTENT TEXT NULL, EXTRA_DATA TEXT NULL, CATEGORY INTEGER NULL, TAGS TEXT NULL, CREATED_DATE INTEGER NOT NULL, LOCAL_CREATED_DATE INTEGER NOT NULL, MSG_READ INTEGER DEFAULT 0,  PRIMARY KEY (MESSAGE_ID) )");
            db.execSQL("CREATE TABLE IF NOT EXISTS MESSAGE_REPORT (MESSAGE_ID TEXT NOT NULL, CREATED_DATE INTEGER NOT NULL, MESSAGE_STATE TEXT NOT NULL,  PRIMARY KEY (MESSAGE_ID) )");
        }
        if (newVersion >= 3) {
            db.execSQL("CREATE INDEX IF NOT EXISTS inbox_lookup_idx ON INBOX(SYSTEM_ID, USER_ID, CREATED_DATE DESC)");
        }
        // Adds the two LOGIN_PROFILE columns; the defaults fill existing rows with an empty
        // ENCRYPT_IV and USER_ID_ENCRYPTED 0.
        if (newVersion >= 4) {
            db.execSQL("ALTER TABLE LOGIN_PROFILE ADD COLUMN ENCRYPT_IV TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE LOGIN_PROFILE ADD COLUMN USER_ID_ENCRYPTED INTEGER DEFAULT 0 NOT NULL");
        }
    }
}
