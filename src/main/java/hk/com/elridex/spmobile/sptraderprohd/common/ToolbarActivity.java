/*
 * Lets activities install the layout's toolbar as the support action bar, or hide it; both find it
 * by id, so the content view must already be set.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.bsgroup.android.elridex.bssptraderprohd.R;

public abstract class ToolbarActivity extends BaseActivity {

    public void hideToolbar(){
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
    }

    public void initToolbar(){
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

}
