/*
 * Displays one inbox message inside the detail pager. Its page index comes from arguments set by
 * create. On each resume, refreshView picks the message from the session registry by that index.
 * When the host intent carried a "MessageId" extra, it looks the message up by key instead,
 * building it from the database when the registry lacks it, and marks it read. A message with a
 * content URL is shown in the embedded web view with the app bar hidden. Otherwise the subject,
 * relative creation time, linkified text and an optional network image are shown.
 */
package hk.com.elridex.spmobile.sptraderprohd.notification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;

import hk.com.elridex.spapi.FallbackCallback;
import hk.com.elridex.spapi.profile.persistence.dto.InboxMessage;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.common.SPWebViewFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ItemRegistry;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;

import java.io.BufferedInputStream;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class InboxDetailFragment extends BaseFragment {

    /**
     * Index of this page in the inbox registry, read back from the "page" argument in onCreate.
     */
    private int         position;

    private TextView        customToolbarTitle;
    private AppBarLayout    appBarLayout;
    private CollapsingToolbarLayout    collapsingToolbarLayout;
    private Toolbar         toolbar;
    private TextView        textViewCreatedDate;
    private TextView        textViewInboxDetail;
    private View            imageViewContainer;
    private ImageView       imageViewContent;
    private View            webViewContainer;
    private View            itemDetailContainer;
    private TextView        textViewWebViewCreatedDate;

    private SPWebViewFragment webViewFragment;

    /**
     * Taken from the chosen registry item's tag. When it is null, refreshView stops before
     * touching any view.
     */
    private InboxMessage    inboxMessage;

    /**
     * When non-empty, refreshView looks the message up by this id instead of by position.
     */
    private String          userTriggeredMessageId;

    /**
     * Stores the index in the arguments bundle under "page". Because the value lives in the
     * arguments, it is still there when the framework re-creates the fragment.
     */
    public static InboxDetailFragment create(int position) {
        InboxDetailFragment fragment = new InboxDetailFragment();
        Bundle args = new Bundle();
        args.putInt("page", position);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Makes this page's toolbar the activity's support action bar with the up arrow shown, so taps
     * on android.R.id.home reach onOptionsItemSelected.
     */
    private void initToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        webViewFragment = (SPWebViewFragment) getChildFragmentManager().findFragmentById(R.id.webViewFragment);

        SPLog.d(LOG_TAG, "InboxDetailFragment onActivityCreated");
        // The extra is removed right after it is read, so only the first fragment to reach this
        // step gets the id. Pages created later fall back to lookup by position.
        if (getActivity().getIntent().hasExtra("MessageId")) {
            userTriggeredMessageId = getActivity().getIntent().getExtras().getString("MessageId");
            getActivity().getIntent().removeExtra("MessageId");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        position = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inbox_detail, container, false);
        customToolbarTitle = (TextView)rootView.findViewById(R.id.toolbar_title);
        appBarLayout = (AppBarLayout)rootView.findViewById(R.id.app_bar);
        collapsingToolbarLayout = (CollapsingToolbarLayout)rootView.findViewById(R.id.toolbar_layout);
        // A transparent expanded title hides the large collapsing title, while customToolbarTitle
        // shows the subject.
        collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        textViewInboxDetail = (TextView)rootView.findViewById(R.id.inboxDetailView);
        textViewCreatedDate = (TextView)rootView.findViewById(R.id.textViewCreatedDate);

        imageViewContainer = rootView.findViewById(R.id.imageViewContainer);
        imageViewContent = (ImageView)rootView.findViewById(R.id.imageViewContent);
        webViewContainer = rootView.findViewById(R.id.webViewContainer);
        itemDetailContainer = rootView.findViewById(R.id.itemDetailContainer);
        textViewWebViewCreatedDate = (TextView)rootView.findViewById(R.id.textViewWebViewCreatedDate);

        // Web addresses in the plain-text content become tappable links.
        textViewInboxDetail.setAutoLinkMask(Linkify.WEB_URLS);

        // Only pages other than index 0 take over the toolbar and options menu; page 0 skips this
        // setup.
        if (position != 0) {
            setHasOptionsMenu(true);
            initToolbar();
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SPLog.d(LOG_TAG, "InboxDetailFragment onOptionsItemSelected");
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent indexIntent = new Intent(getActivity(), InboxActivity.class);
                // Passes this fragment's own index, not the page the pager currently shows.
                indexIntent.putExtra("page", position);
                NavUtils.navigateUpTo(getActivity(), indexIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        SPLog.d(LOG_TAG, "InboxDetailFragment onResume, isVisible(): " + isVisible());
        // Re-reads the registry and re-renders the views on every resume.
        refreshView();

    }

    @Override
    public void refreshLabel() {
    }

    public void refreshView() {

        ItemRegistry.RegistryItem item;

        // isEmpty treats null and "" alike, so without a triggered id the message comes from the
        // registry at position.
        if (StringUtils.isEmpty(userTriggeredMessageId)) {
            item = apiApplication.getSessionState().getInboxRegistry().get(position);
        } else {
            item = apiApplication.getSessionState().getInboxRegistry().getByKey(userTriggeredMessageId);
            // On a registry miss, a new item is filled from the database row with that id. If no
            // such row exists, nothing is built or marked read.
            if (item == null) {
                item = new ItemRegistry.RegistryItem();

                InboxMessage inboxMessage = apiApplication.getDbHelper().getInboxMessageDao().findByMessageId(userTriggeredMessageId);
                if (inboxMessage != null) {
                    Gson gson = new Gson();
                    apiApplication.getInboxService().buildInboxItem(item, inboxMessage, gson);
                    apiApplication.getInboxService().markInboxMessageRead(spActivity, inboxMessage);
                }

            } else {
                apiApplication.getInboxService().markInboxMessageRead(spActivity, (InboxMessage)item.tag);
            }
        }

        inboxMessage = (InboxMessage)item.tag;

        // With no message, the page keeps whatever its views already show.
        if (inboxMessage == null) {
            return;
        }

        collapsingToolbarLayout.setTitle(inboxMessage.getSubject());
        customToolbarTitle.setText(inboxMessage.getSubject());

        // Despite the name, this is the message's creation time in milliseconds, the unit
        // DateUtils expects.
        long now = inboxMessage.getCreatedDate();
        // Times within a week read relative to now, counted down to the minute. Older times fall
        // back to an absolute date, and the text is abbreviated.
        CharSequence createdDate = DateUtils.getRelativeDateTimeString(getSpActivity(), now,
        DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL);
        textViewCreatedDate.setText(createdDate);
        // Both date views get the text because which container is visible depends on the content
        // URL below.
        textViewWebViewCreatedDate.setText(createdDate);

        textViewInboxDetail.setText(inboxMessage.getContent());



        // A non-empty content URL hands the page to the web view fragment, hiding the text
        // container and app bar. Otherwise the web container is hidden and the native layout is
        // shown.
        if (StringUtils.isNotEmpty(inboxMessage.getContentUrl())) {
            itemDetailContainer.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.GONE);
            webViewContainer.setVisibility(View.VISIBLE);

            webViewFragment.showUrl(inboxMessage.getContentUrl(), false);

        } else {
            appBarLayout.setVisibility(View.VISIBLE);
            itemDetailContainer.setVisibility(View.VISIBLE);
            webViewContainer.setVisibility(View.GONE);

            if (StringUtils.isNotEmpty(inboxMessage.getImageUrl())) {
                //Loading image from below url into imageView
                imageViewContainer.setVisibility(View.VISIBLE);
                // The image bytes are requested as a raw response and decoded into a Bitmap inside
                // the callback. decodeStream returns null for data it cannot decode, and
                // setImageBitmap(null) then leaves the image view empty.
                apiApplication.getApiRequestService().sendRawRequest(inboxMessage.getImageUrl(), new FallbackCallback() {
                        @Override
                        public void onSPResponse(Call call, Response response) {
                            final Bitmap result;
                            InputStream in = response.body().byteStream();
                            BufferedInputStream buf = new BufferedInputStream(in);
                            result = BitmapFactory.decodeStream(buf);
                            // The decoded bitmap reaches the image view through a Runnable posted
                            // to getHandler, not directly from the callback.
                            getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageViewContent.setImageBitmap(result);
                                    }
                            });
                        }
                });
            } else {
                // Without an image URL, GONE removes the image area from the layout.
                imageViewContainer.setVisibility(View.GONE);
            }
        }
    }
}
