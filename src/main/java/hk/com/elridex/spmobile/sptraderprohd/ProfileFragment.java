/*
 * Lists the stored connection profiles, each with a logo, and marks the one the session is using.
 * onCreateView finds the views, onActivityCreated builds the adapter over the items list, and
 * onResume rebuilds that list from the database every time; that order matters because
 * loadProfiles ends by notifying the adapter, which must already exist. Logo loads report back
 * through a callback that only redraws the list.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.profile.persistence.dto.ConnectionProfile;
import hk.com.elridex.spapi.profile.persistence.dto.SystemProfile;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.MenuAdapter;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ProfileFragment extends BaseFragment {

    private TextView remarkView;
    /**
     * Shared with the adapter by reference, so loadProfiles clears and refills this list rather
     * than replacing it.
     */
    private List<ListItem> items = new ArrayList<>();
    private MenuAdapter adapter;
    private ListView listView;


    /**
     * query connections profiles from database
     */
    private void loadProfiles() {
        List<ConnectionProfile> dbItems = this.apiApplication.getDbHelper().getSystemProfileDao().queryAllConnectionProfiles(true);

        // May be null; then no row gets the in-use mark, style or colour, and the adapter's
        // defaults apply.
        ConnectionProfile usedCnctProfile = this.apiApplication.getSessionState().getPrimaryProfile();

        this.items.clear();
        for (ConnectionProfile cnctProfile : dbItems) {
            // Rows whose linked system id contains "APIDEMO" are skipped; a null id makes
            // StringUtils.contains false, so that row stays.
            if (StringUtils.contains(cnctProfile.getLinkedSystemProfile().getSystemId(), "APIDEMO"))
                continue;
            ListItem item = new ListItem();
            final SystemProfile systemProfile = cnctProfile.getLinkedSystemProfile();
            item.setTitle(this.apiApplication.getProfileDisplayName(cnctProfile, this.languageId));
            if (usedCnctProfile != null) {
                boolean isUsed;
                int color;
                // Self-created profiles match on their own English login profile name; others
                // match when the system profile's English name equals the used profile's login
                // profile name.
                if (cnctProfile.getLoginProfile().isSelfCreate()) {
                    isUsed = StringUtils.equals(cnctProfile.getLoginProfile().getProfileNameEN(), usedCnctProfile.getLoginProfile().getProfileNameEN());
                } else {
                    isUsed = StringUtils.equals(systemProfile.getProfileNameEN(), usedCnctProfile.getLoginProfile().getProfileName());
                }
                // Example: a matching row titled "X" becomes "X [" plus the localized IN_USE text
                // plus "]", bold and black; other rows are normal weight in the secondary text
                // colour.
                if (isUsed) {
                    item.setTitle(item.getTitle() + " [" + TextRegistry.getText(this.languageId, TextKey.IN_USE) + "]");
                    item.setTextStyle(Typeface.BOLD);
                    color = Color.BLACK;
                } else {
                    item.setTextStyle(Typeface.NORMAL);
                    color = UiHelper.getColorCompat(getActivity(), android.R.color.secondary_text_light);
                }
                item.setTextColor(color);
            }
            ImageView iconView = new ImageView(getActivity());
            // The logo is looked up from the session's primary and active profiles, the "WL_"
            // prefix and this row's system id; the callback redraws the list so the icon shows
            // once loaded.
            this.apiApplication.getSystemProfileManager().loadLogoForProfile(iconView, this.apiApplication.getSessionState().getPrimaryProfile(), this.apiApplication.getSessionState().getActiveProfile(), "WL_", systemProfile.getSystemId(), null, new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
            item.setIcon(iconView);
            item.setData(cnctProfile);

            this.items.add(item);
        }
        this.adapter.notifyDataSetChanged();
    }


    @Override
    public void refreshLabel() {
        this.remarkView.setText(TextRegistry.getText(this.languageId, TextKey.PROFILE_REMARK));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.adapter = new MenuAdapter(getView().getContext(), this.items);
        this.listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        this.listView = (ListView) view.findViewById(android.R.id.list);
        this.remarkView = (TextView) view.findViewById(R.id.textViewRemark);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        loadProfiles();

    }
}
