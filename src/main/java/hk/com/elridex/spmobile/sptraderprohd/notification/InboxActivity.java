/*
 * Runs the inbox list screen. It finds the inbox fragment declared in its layout and adds a
 * floating button that scrolls that list back to the top. While resumed, it is registered as the
 * fragment's callback, so the fragment's shouldShow calls show or hide the button. onPause
 * unregisters it. Each resume also cancels the app's posted notifications, sets the localized
 * title and consumes a pending "showInbox" scheme action in the session state.
 */
package hk.com.elridex.spmobile.sptraderprohd.notification;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.ShouldShowCallback;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements ShouldShowCallback so the inbox fragment can decide when the scroll-to-top button
 * appears.
 */
public class InboxActivity extends ToolbarActivity implements ShouldShowCallback {

    private FloatingActionButton fab;
    private InboxFragment       inboxFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inbox);

        initToolbar();

        inboxFragment = (InboxFragment) getSupportFragmentManager().findFragmentById(R.id.inboxFragment);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button starts hidden and only becomes visible once the fragment calls
        // shouldShow(true).
        fab.setVisibility(View.INVISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inboxFragment.scrollToTop();
            }
            });
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets later getIntent calls see its extras instead of those of the
        // intent that first launched the activity. The "page" value is only logged here and does
        // not move the list.
        setIntent(intent);

        if (getIntent().hasExtra("page")) {
            int position = getIntent().getExtras().getInt("page");
            SPLog.d(LOG_TAG, "onNewIntent position: " + position);
        }
    }

    @Override
    public void onPause() {
        // The listener is removed before super.onPause and added back in onResume, so the calls
        // stay paired and no shouldShow reaches a paused activity.
        inboxFragment.removeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inboxFragment.addListener(this);
        NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, because the user is now
        // looking at the inbox.
        notificationManager.cancelAll();

        getSupportActionBar().setTitle(TextRegistry.getText(languageId, TextKey.MESSAGE_INBOX));

        // StringUtils.equals is null-safe, so a null scheme action just skips the block. Clearing
        // both fields consumes the request so a later resume does not handle it again.
        if (StringUtils.equals(apiApplication.getSessionState().getSchemeAction(), "showInbox")) {
            apiApplication.getSessionState().setSchemeAction(null);
            apiApplication.getSessionState().setShowInboxPending(false);
        }
    }

    @Override
    public void refreshLabel() {
    }

    @Override
    public void shouldShow(final boolean show) {
        fab.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
