/*
 * Hosts the language selector: a tap on the menu view toggles a popup whose contents come from a
 * LanguageMenu, and a language picked there comes back through onLanguageChanged. That callback
 * refreshes the shown language name and forwards the change to the listener the host set with
 * setLanguageChangeListener. The menu and popup are built in onActivityCreated, after the views
 * from onCreateView exist.
 */
package hk.com.elridex.spmobile.sptraderprohd.markets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.PopupPanel;

public class BrokerHomeFragment extends BaseFragment implements LanguageChangeListener {
    private ImageView langMenuImage;
    private TextView languageLabel;
    private View languageMenuView, langMenuContainer;
    private PopupPanel popupMenu;
    private LanguageMenu languageMenu;
    private LanguageChangeListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment itself is the menu's listener, so every change from the menu passes through
        // onLanguageChanged here before reaching the host.
        languageMenu = new LanguageMenu(getSpActivity(), this);
        popupMenu = new PopupPanel(getSpActivity(), R.layout.popup_quoteprice_contextual_menu, languageMenu, 100, 180);
        // The menu needs the popup reference so its item click can hide it; the popup is created
        // first because its constructor takes the menu.
        languageMenu.setPopup(popupMenu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_broker_home, container, false);
        languageMenuView = view.findViewById(R.id.languageMenuView);
        langMenuImage = (ImageView) view.findViewById(R.id.imageViewLangMenu);
        langMenuContainer = view.findViewById(R.id.langMenuContainer);
        languageLabel = (TextView) view.findViewById(R.id.textViewLanguage);

        languageMenuView.setOnClickListener(new MenuToggleClickListener());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        languageLabel.setText(apiApplication.getLanguageName());
    }

    @Override
    public void onLanguageChanged(Language language) {
        languageLabel.setText(apiApplication.getLanguageName());
        // The outer listener is optional; without one a change only updates the label.
        if (listener != null) {
            listener.onLanguageChanged(language);
        }
    }

    class MenuToggleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // popupMenu is read at click time, not when the listener is attached, so assigning it
            // in onActivityCreated after onCreateView is enough.
            if (!popupMenu.isShowing()) {
                popupMenu.show(langMenuImage, 60, 0, false);
            } else {
                popupMenu.hide();
            }
        }
    }

    public void setLanguageChangeListener(LanguageChangeListener listener) {
        this.listener = listener;
    }
}
