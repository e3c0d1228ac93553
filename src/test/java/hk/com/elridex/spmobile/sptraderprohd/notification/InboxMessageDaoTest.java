package hk.com.elridex.spmobile.sptraderprohd.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import hk.com.elridex.spapi.profile.persistence.SpTraderDbHelper;
import hk.com.elridex.spapi.profile.persistence.dto.InboxMessage;
import hk.com.elridex.spapi.profile.persistence.dto.MessageReport;
import hk.com.elridex.spapi.profile.persistence.dto.MessageStateEnum;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Pushed messages and their state reports kept in the INBOX and MESSAGE_REPORT tables. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InboxMessageDaoTest {
    private InboxMessageDao inbox;
    private MessageReportDao reports;

    private static InboxMessage message(String id, String systemId, String userId, int category, long created) {
        InboxMessage m = new InboxMessage();
        m.setMessageId(id);
        m.setSystemId(systemId);
        m.setUserId(userId);
        m.setSubject("s" + id);
        m.setCategory(category);
        m.setCreatedDate(created);
        m.setLocalCreatedDate(created);
        return m;
    }

    @Before
    public void setUp() {
        SQLiteDatabase db = new SpTraderDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        inbox = new InboxMessageDao(db);
        reports = new MessageReportDao(db);
    }

    // A user sees the anonymous messages and their own on the login system, newest first, by page and category.
    @Test
    public void loadsTheUsersAndAnonymousMessagesByPageAndCategory() {
        long now = System.currentTimeMillis();
        inbox.saveMessages(Arrays.asList(
                message("a", "", "", 1, now - 4), message("b", "BS_F", "U1", 2, now - 3),
                message("c", "BS_F", "U2", 2, now - 2), message("d", "BS_F", "U1", 1, now - 1)));

        List<InboxMessage> page0 = inbox.loadMessages("BS_F", "BS_F", "U1", 0, 2, 0, false);
        assertEquals(Arrays.asList("d", "b"), Arrays.asList(page0.get(0).getMessageId(), page0.get(1).getMessageId()));
        assertEquals("a", inbox.loadMessages("BS_F", "BS_F", "U1", 0, 2, 1, false).get(0).getMessageId());
        assertEquals(1, inbox.loadMessages("BS_F", "BS_F", "U1", 2, 10, 0, false).size());
        assertEquals("a", inbox.loadMessages("BS_F", "", null, 0, 10, 0, true).get(0).getMessageId());
        assertEquals(1, inbox.loadMessages("BS_F", "", null, 0, 10, 0, true).size());

        assertEquals(2, inbox.countNewMessages("BS_F", "U1"));
        InboxMessage read = inbox.findByMessageId("b");
        read.setRead(true);
        inbox.save(read);
        assertEquals(1, inbox.countNewMessages("BS_F", "U1"));
        assertTrue(inbox.findByMessageId("b").isRead());
        assertEquals(Arrays.asList(1, 2), inbox.getCategoryList());
    }

    @Test
    public void deletesExpiredAndSingleMessages() {
        long day = 86400000L;
        long now = System.currentTimeMillis();
        inbox.save(message("old", "", "", 1, now - 15 * day));
        inbox.save(message("new", "", "", 1, now - day));
        inbox.deleteExpiredMessages(14);
        assertNull(inbox.findByMessageId("old"));
        inbox.deleteMessage("new");
        assertNull(inbox.findByMessageId("new"));
    }

    // A report waits until the server has taken it; a later state of the same message replaces it.
    @Test
    public void keepsOneReportPerMessageUntilDeleted() {
        MessageReport report = new MessageReport();
        report.setMessageId("m1");
        report.setCreatedTime(5L);
        report.setMessageState(MessageStateEnum.ARRIVED);
        reports.insert(report);
        report.setMessageState(MessageStateEnum.READ);
        reports.insert(report);

        List<MessageReport> all = reports.findAll();
        assertEquals(1, all.size());
        assertEquals(MessageStateEnum.READ, all.get(0).getMessageState());
        reports.deleteByMessageId("m1");
        assertTrue(reports.findAll().isEmpty());
    }
}
