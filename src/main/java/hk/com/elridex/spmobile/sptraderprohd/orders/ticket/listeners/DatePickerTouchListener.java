/*
 * Opens the fragment's date dialog when the attached view gets a touch-down. The dialog is given
 * the stored choices list and a BaseFragment.DateSetListener built from the same adapter and list.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DatePickerTouchListener implements View.OnTouchListener {

    private BaseFragment dialogFactory;

    private ArrayAdapter<String> adapter;

    /**
     * The empty list set here is always replaced in the constructor, so the dialog and its
     * listener share the caller's list.
     */
    private List<String> choices = new ArrayList<String>();

    public DatePickerTouchListener(BaseFragment dialogFactory, ArrayAdapter<String> adapter, List<String> choices) {
        this.dialogFactory = dialogFactory;
        this.adapter = adapter;
        this.choices = choices;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each ACTION_DOWN opens a dialog and consumes the event. Move, up and other actions
        // return false and go on to the view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dialogFactory.createDateDialog(choices, new BaseFragment.DateSetListener(adapter, choices)).show();
            return true;
        }
        return false;
    }
}
