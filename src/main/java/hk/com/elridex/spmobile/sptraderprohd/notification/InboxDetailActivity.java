/*
 * Shows inbox messages one per page in a swipeable ViewPager, starting at the index given in the
 * "page" extra. The adapter's page count is the size of the session's inbox registry, and each
 * page is an InboxDetailFragment created for its index. A page-change listener records the most
 * recently selected index. Back navigation goes up to InboxActivity and passes that index as its
 * "page" extra.
 */
package hk.com.elridex.spmobile.sptraderprohd.notification;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;

public class InboxDetailActivity extends ToolbarActivity {

    private ViewPager   viewPager;
    private PagerAdapter pagerAdapter;
    private int         position;
    /**
     * Updated only by onPageSelected, so it stays 0 until a page-change event fires.
     */
    private int         lastPosition;

    @Override
    public void onBackPressed() {
        // navigateUpTo returns to the inbox list rather than simply popping this screen, and
        // carries the last selected page index.
        Intent indexIntent = new Intent(this, InboxActivity.class);
        indexIntent.putExtra("page", lastPosition);
        NavUtils.navigateUpTo(this, indexIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inbox_detail);

        // Without the extra, position stays 0 and the pager opens at the first message.
        if (getIntent().hasExtra("page")) {
            position = getIntent().getExtras().getInt("page");
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                SPLog.d(LOG_TAG, "InboxDetailActivity onPageSelected:" + position);
                lastPosition = position;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and always uses the index from the launch intent, because swipes
        // update lastPosition and not position.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void refreshLabel() {

    }


    /**
     * A pager adapter that shows an {@link InboxDetailFragment} for each inbox item, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The registry is read on every call, so the page count follows its current size.
            return apiApplication.getSessionState().getInboxRegistry().getAll().size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives only its index and looks up its own message.
            return InboxDetailFragment.create(position);
        }
    }

}
