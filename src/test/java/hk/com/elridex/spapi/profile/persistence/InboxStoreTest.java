/*
 * Exercises the inbox tables through the DAOs of one SpTraderDbHelper on the Robolectric
 * application context. Four messages are saved, then paged, counted, marked read, expired and
 * deleted, and a report row is inserted, read back and removed. Everything runs in one test
 * because each assertion depends on what the earlier steps left in the database.
 */
package hk.com.elridex.spapi.profile.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import hk.com.elridex.spapi.profile.persistence.dao.InboxDao;
import hk.com.elridex.spapi.profile.persistence.dao.MessageReportDao;
import hk.com.elridex.spapi.profile.persistence.dto.InboxMessage;
import hk.com.elridex.spapi.profile.persistence.dto.MessageReport;
import hk.com.elridex.spapi.profile.persistence.dto.MessageStateEnum;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Pushed messages kept in INBOX and their reports in MESSAGE_REPORT, as the inbox screen and NotificationService use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InboxStoreTest {

    /**
     * Builds a message with the fixed system id "SYS". The assertions below show that created
     * orders the pages and received is what expiry looks at.
     */
    private static InboxMessage message(String id, String userId, int category, long created, long received) {
        InboxMessage m = new InboxMessage();
        m.setMessageId(id);
        m.setSystemId("SYS");
        m.setUserId(userId);
        m.setSubject("s" + id);
        m.setCategory(category);
        m.setCreatedDate(created);
        m.setLocalCreatedDate(received);
        return m;
    }

    @Test
    public void messagesAreStoredPagedCountedAndExpired() {
        SpTraderDbHelper db = new SpTraderDbHelper(RuntimeEnvironment.getApplication());
        InboxDao inbox = db.getInboxDao();
        long now = System.currentTimeMillis();
        // Message 3 was received 20 days ago (86400000 ms per day), which is older than the 14-day
        // limit used later. Message 4 belongs to U2 and must stay out of every U1 query.
        inbox.saveMessages(Arrays.asList(message("1", "U1", 1, 10, now), message("2", "U1", 2, 30, now),
                message("3", "U1", 1, 20, now - 20 * 86400000L), message("4", "U2", 1, 40, now)));

        // The arguments are system, an empty string, user, category, page size, page index and a
        // flag. With category 0, U1's three messages come newest-created first (30, 20, 10), so
        // page 0 holds 2 and 3 and page 1 holds 1.
        List<InboxMessage> page0 = inbox.loadMessages("SYS", "", "U1", 0, 2, 0, false);
        assertEquals(Arrays.asList("2", "3"), Arrays.asList(page0.get(0).getMessageId(), page0.get(1).getMessageId()));
        assertEquals("1", inbox.loadMessages("SYS", "", "U1", 0, 2, 1, false).get(0).getMessageId());
        // Category 1 with a large page size returns only messages 1 and 3.
        assertEquals(2, inbox.loadMessages("SYS", "", "U1", 1, 100, 0, false).size());
        // Each category used appears once in the list, although category 1 appears on three
        // messages.
        assertEquals(Arrays.asList(1, 2), inbox.getCategoryList());

        // Read state is changed through getInboxMessageDao, and the inbox DAO's count sees the
        // change: only 2 and 3 stay unread.
        InboxMessage read = db.getInboxMessageDao().findByMessageId("1");
        read.setRead(true);
        db.getInboxMessageDao().save(read);
        assertEquals(2, inbox.countUnread("SYS", "U1"));

        // Only message 3 is old enough to be deleted. Of U1's remaining messages only 2 is unread,
        // hence the count of 1.
        inbox.deleteExpiredMessages(14);
        assertNull(inbox.findByMessageId("3"));
        assertEquals(1, inbox.countNewMessages("SYS", "U1"));
        inbox.deleteMessage("2");
        assertNull(inbox.findByMessageId("2"));

        // Reports are keyed by message id, so deleteByMessageId removes the only row and findAll
        // comes back empty.
        MessageReportDao reports = db.getMessageReportDao();
        MessageReport report = new MessageReport();
        report.setMessageId("1");
        report.setMessageState(MessageStateEnum.READ);
        report.setCreatedTime(now);
        reports.insert(report);
        assertEquals(MessageStateEnum.READ, reports.findAll().get(0).getMessageState());
        reports.deleteByMessageId("1");
        assertTrue(reports.findAll().isEmpty());
    }
}
