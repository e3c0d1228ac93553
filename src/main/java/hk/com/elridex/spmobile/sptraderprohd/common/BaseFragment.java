/*
 * Gives the app's fragments a shared base. On activity creation, and again on each resume,
 * initFragment re-reads the host BaseActivity, the application and the API proxy wrapper, and
 * takes the current language from that wrapper; onResume then calls refreshLabel so subclasses can
 * redraw their texts. Most UI work goes through the host activity's Handler, so progress-bar
 * changes, alerts and the delayed post-login navigation run on that handler's thread, not the
 * caller's. It also builds date and time picker dialogs, and its nested listeners write the picked
 * value back into an adapter's list in the same text format the dialogs parse.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;
import hk.com.elridex.spmobile.sptraderprohd.ApiHolder;
import hk.com.elridex.spmobile.sptraderprohd.dialogs.ViewActionListener;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

public abstract class BaseFragment extends Fragment {

    /**
     * Built from the runtime class, so each subclass logs under its own name.
     */
    public final String LOG_TAG = getClass().getName();
    protected ApiApplication apiApplication;
    protected SPNativeApiProxyWrapper apiProxyWrapper;
    protected BaseActivity spActivity;
    protected Language languageId;
    protected View progressBarContainer;
    protected boolean loading = false;
    protected boolean isShowing = false;
    /**
     * One limiter shared by the whole fragment; per-key limiters come from refreshUIThrottleMap
     * through getRefreshUIThrottle(String).
     */
    protected RateLimiter refreshUIThrottle = new RateLimiter(100L);
    protected RateLimiterRegistry refreshUIThrottleMap = new RateLimiterRegistry();

    public void addTouchEventListener(ViewActionListener l){
        spActivity.addTouchEventListener(l);
    }

    public void changeLanguage(Language newLanguage){
        // An identity check on the enum value: choosing the current language again does nothing,
        // so refreshLabel runs only on a real change.
        if(languageId == newLanguage) return;
        languageId = newLanguage;
        refreshLabel();
    }

    public Dialog createDateDialog(List<String> dates, DatePickerDialog.OnDateSetListener onDateSetListener) {
        Calendar cal = Calendar.getInstance();

        // set current date;
        if(CollectionUtils.isNotEmpty(dates)){
            try {
                // Only the first entry is used, and it must be day/month/year with slashes, the
                // format DateSetListener writes. If the list is null or empty, or parsing fails,
                // the calendar keeps the current date and the failure is only logged.
                cal.setTime(DateUtils.parseDate(dates.get(0), "dd/MM/yyyy"));
            } catch (ParseException e) {
                SPLog.e(LOG_TAG, "Exception:", e);
            }
        }

        int year = cal.get(Calendar.YEAR);
        // Calendar months are zero-based and DatePickerDialog expects the same, so the value
        // passes through unchanged.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), onDateSetListener, year, month, day);
    }

    public Dialog createTimeDialog(List<String> times, TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        Calendar cal = Calendar.getInstance();

        // set current time;
        if(CollectionUtils.isNotEmpty(times)){
            try {
                // The parsed value has no date part, but only hour and minute are read below, so
                // the date the parser assigns does not matter.
                cal.setTime(DateUtils.parseDate(times.get(0), "HH:mm"));
            }catch (ParseException e){
                SPLog.e(LOG_TAG, "Exception:", e);
            }
        }

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // The final true asks for a 24-hour picker, matching the HH:mm text used here and in
        // TimeSetListener.
        return new TimePickerDialog(getActivity(), onTimeSetListener, hour, minute, true);
    }

    public ApiApplication getApiApplication(){
        return apiApplication;
    }

    public SPNativeApiProxyWrapper getApiProxyWrapper(){
        // Asks the host activity instead of returning the apiProxyWrapper field, so it needs
        // initFragment to have set spActivity first.
        return spActivity.getApiProxyWrapper();
    }

    public Handler getHandler(){
        return spActivity.getHandler();
    }

    public Language getLanguageId(){
        return languageId;
    }

    public RateLimiter getRefreshUIThrottle(){
        return refreshUIThrottle;
    }

    /**
     * Synchronized, so concurrent callers reach the registry one at a time.
     */
    public synchronized RateLimiter getRefreshUIThrottle(String key){
        return refreshUIThrottleMap.getLimiter(key);
    }

    public BaseActivity getSpActivity(){
        return spActivity;
    }

    protected void hideActionBarBackButton() {
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) return;
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    public void hideKeyboard(){
        spActivity.hideKeyboard();
    }

    public void hideKeyboard(View view){
        spActivity.hideKeyboard(view);
    }

    protected synchronized void hideProgressBar(){
        if(progressBarContainer == null){
            return;
        }
        // The flag changes at once on the calling thread while the view change is posted, so
        // isLoading can report false before the bar is actually gone. Without a progress container
        // nothing happens, not even the flag change.
        loading = false;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                progressBarContainer.setVisibility(View.GONE);
                onHideProgressBar();
            }
        });
    }

    protected void initFragment(){
        // Runs from both onActivityCreated and onResume, and the cast needs the host to extend
        // BaseActivity. Because languageId is reloaded from the wrapper each time, a value from
        // setLanguageId lasts only until the next resume.
        spActivity = (BaseActivity) getActivity();
        apiApplication = (ApiApplication) spActivity.getApplication();
        apiProxyWrapper = ApiHolder.getInstance().getProxyWrapper();
        languageId = apiProxyWrapper.getLanguage();
    }

    public boolean isLoading(){
        return loading;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFragment();
    }

    protected void onAuthSuccess() {
        // postDelayed takes milliseconds, so after half a second the current activity is finished
        // and passed to UiHelper.startQuoteAddOrder.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                spActivity.finish();
                UiHelper.startQuoteAddOrder(spActivity);
            }
        },500);
    }

    @CallSuper
    public void onHide(){
        // Overrides must call through, so isShowing stays in step with visibility.
        isShowing = false;
    }

    protected void onHideProgressBar(){

    }

    @Override
    public void onResume() {
        super.onResume();
        initFragment();
        // initFragment runs first, so labels are drawn in the language just read from the wrapper.
        refreshLabel();
    }

    @CallSuper
    public void onShow(){
        isShowing = true;
    }

    protected void onShowProgressBar(){

    }

    /**
     * Empty hook where subclasses redraw their text; changeLanguage and onResume call it.
     */
    public void refreshLabel(){

    }

    public void removeTouchEventListener(ViewActionListener l){
        spActivity.removeTouchEventListener(l);
    }

    protected void setActionBarTitle(String title) {
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        // No null check here, so the host must be an AppCompatActivity with a support action bar
        // already set.
        actionBar.setTitle(title);
    }

    public void setLanguageId(Language languageId){
        this.languageId = languageId;
    }

    public void setRefreshUIThrottle(RateLimiter refreshUIThrottle){
        this.refreshUIThrottle = refreshUIThrottle;
    }

    public void setSpActivity(BaseActivity spActivity){
        this.spActivity = spActivity;
    }

    protected void showActionBarBackButton() {
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        // Quietly does nothing when the activity has no support action bar.
        if (actionBar == null) return;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    protected void showDialog(final String message) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Any exception from showing the alert is dropped inside the posted task, so it
                // never reaches the handler's thread.
                try {
                    UiHelper.showAlert(getActivity(), languageId, message);
                }
                catch (Exception e) {
                    // do nothing
                }
            }
        });
    }

    protected synchronized void showProgressBar(){
        if(progressBarContainer == null){
            return;
        }
        // The mirror of hideProgressBar: the flag is set now, and the visibility change and
        // onShowProgressBar hook run later on the handler.
        loading = true;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                progressBarContainer.setVisibility(View.VISIBLE);
                onShowProgressBar();
            }
        });

    }

    public void switchKeyboard(boolean reset){
        spActivity.switchKeyboard(reset);
    }

    /**
     * Pairs with createDateDialog: it writes the format that method parses, so passing the same
     * list to both reopens the dialog on the last picked date.
     */
    public static class DateSetListener implements DatePickerDialog.OnDateSetListener {

        private ArrayAdapter<String> adapter;
        private List<String> dates;

        public DateSetListener(final ArrayAdapter<String> adapter, final List<String> dates) {
            this.adapter = adapter;
            this.dates = dates;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The list ends with exactly one entry, the new date. It is formatted with
            // Locale.ENGLISH so the digits stay ASCII, and then the adapter redraws.
            dates.clear();
            dates.add(DateFormatUtils.format(cal, "dd/MM/yyyy", Locale.ENGLISH));
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The time counterpart of DateSetListener: it replaces the list with one HH:mm entry that
     * createTimeDialog can parse back.
     */
    public static class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

        private ArrayAdapter<String> adapter;
        private List<String> times;

        public TimeSetListener(final ArrayAdapter<String> adapter, List<String> times) {
            this.adapter = adapter;
            this.times = times;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            times.clear();
            times.add(DateFormatUtils.format(cal, "HH:mm", Locale.ENGLISH));
            adapter.notifyDataSetChanged();
        }

    }

}
