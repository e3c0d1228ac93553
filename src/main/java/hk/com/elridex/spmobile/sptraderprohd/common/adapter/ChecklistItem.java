package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

/**
 * One row of a ChecklistAdapter: the text shown, whether its mark is on, and the value the row
 * stands for.
 */
public class ChecklistItem {
    private CharSequence title;
    private boolean checked;
    private Object value;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
