/*
 * Binds a list of registry items into RecyclerView rows that show a title, subtitle, creation
 * time, localized "deleted" and "undo" labels and an optional thumbnail. RecyclerView calls
 * onCreateViewHolder, which hands off to inflateRow; the first call also loads the localized
 * labels. onBindViewHolder hands off to bindItem, which fills a row from the item at that
 * position. The item list is the caller's own list, held by reference, so removeItem edits it
 * directly and getItemCount reads its current size. Thumbnails load through the activity's request
 * service and are applied on the UI thread only if the row still shows the same item.
 */
package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.FallbackCallback;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.List;

import okhttp3.Response;
import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;

public class MessageAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list, held by reference; any outside change to it must be followed by a notify
     * call so the RecyclerView stays in step with getItemCount.
     */
    private final List<ItemRegistry.RegistryItem> items;
    private Context context;
    /**
     * Stays ENG unless the context of the first inflated row is a BaseActivity.
     */
    private Language languageId = Language.ENG;
    private BaseActivity activity;
    private String deletedText;
    private String undoText;
    /**
     * Set after the first inflateRow, so the language lookup and both label strings are fetched
     * only once for the adapter's life.
     */
    private boolean labelsReady;

    public MessageAdapter(BaseActivity activity, List<ItemRegistry.RegistryItem> items) {
        this.items = items;
        this.activity = activity;
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView contentView;
        TextView dateView;
        TextView deletedView;
        TextView undoView;
        View itemView;
        ImageView thumbView;
        View thumbContainer;
        ItemRegistry.RegistryItem item;

        public MessageViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.textViewTitle);
            contentView = (TextView) itemView.findViewById(R.id.textViewContent);
            dateView = (TextView) itemView.findViewById(R.id.textViewCreatedDate);
            deletedView = (TextView) itemView.findViewById(R.id.textViewDeleted);
            undoView = (TextView) itemView.findViewById(R.id.textViewUndo);
            thumbView = (ImageView) itemView.findViewById(R.id.imageViewThumb);
            thumbContainer = itemView.findViewById(R.id.thumbImageViewContainer);
        }
    }

    public MessageAdapter.MessageViewHolder inflateRow(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_simple_item, parent, false);
        // Overwritten with the context of the most recently inflated row.
        context = view.getContext();
        if (!labelsReady) {
            if (context instanceof BaseActivity) {
                languageId = ((BaseActivity) context).getLanguageId();
            }
            deletedText = TextRegistry.getText(languageId, TextKey.DELETED);
            undoText = TextRegistry.getText(languageId, TextKey.UNDO);
            labelsReady = true;
        }
        return new MessageViewHolder(view);
    }

    /**
     * Removes the entry from the shared list and then notifies, so the RecyclerView animates the
     * row out; position must be in range or List.remove throws.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Fills every text view from the item at position and records that item in holder.item, so the
     * async thumbnail callback can tell whether the row was reused.
     */
    public void bindItem(final MessageAdapter.MessageViewHolder holder, int position) {
        final ItemRegistry.RegistryItem item = items.get(position);
        holder.item = item;
        holder.titleView.setText(item.title);
        holder.contentView.setText(item.subtitle);
        String label = item.label;
        // The item's id is read as an epoch-millisecond timestamp.
        long createDate = item.id;
        // A time from today shows as a relative span in whole minutes, e.g. a time 10 minutes
        // before now gives "10 minutes ago". An older time goes to formatSameDayTime, which on a
        // different day gives the date in short format.
        CharSequence dateString = DateUtils.isToday(createDate) ? DateUtils.getRelativeTimeSpanString(createDate, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS) :
                DateUtils.formatSameDayTime(createDate, System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT);
        holder.dateView.setText(dateString);

        holder.deletedView.setText(deletedText);
        holder.undoView.setText(undoText);

        // Check whether need to bold for title and content.
        if (!item.enabled) {
            holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.contentView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.titleView.setTextColor(Color.BLACK);
            holder.contentView.setTextColor(Color.BLACK);
        } else {
            holder.titleView.setTypeface(Typeface.DEFAULT);
            holder.contentView.setTypeface(Typeface.DEFAULT);
            holder.titleView.setTextColor(UiHelper.colorGrey700);
            holder.contentView.setTextColor(UiHelper.colorGrey600);
        }
        if (item.listener != null) {
            holder.itemView.setOnClickListener(item.listener);
        }
        // A non-empty label is used as the thumbnail request target; an empty or null label sets
        // the container to GONE so it takes no space.
        if (StringUtils.isNotEmpty(label)) {
            holder.thumbContainer.setVisibility(View.VISIBLE);
            // Download the thumbnail and show it on the UI thread once decoded
            activity.getApiApplication().getApiRequestService().sendRawRequest(label, new FallbackCallback() {
                @Override
                public void onSPResponse(Call call, final Response response) {
                    InputStream is = response.body().byteStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(is));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // By the time the download ends, the holder may have been rebound to
                            // another item; the identity check keeps a late bitmap off a reused
                            // row.
                            if (holder.item == item) {
                                holder.thumbView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }

            });
        } else {
            holder.thumbContainer.setVisibility(View.GONE);
        }
    }

    public ItemRegistry.RegistryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only returns the MessageViewHolder built by
        // inflateRow.
        MessageViewHolder holder = (MessageViewHolder) viewHolder;
        bindItem(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateRow(viewGroup, viewType);

    }
}
