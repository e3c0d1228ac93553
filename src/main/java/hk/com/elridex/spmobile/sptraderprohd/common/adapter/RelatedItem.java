package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.view.View;

/**
 * One row of related product codes (up to four) for a RelatedAdapter. An empty row holds only a
 * message in its first cell and is not clickable.
 */
public class RelatedItem {
    private final String[] codes = new String[4];
    private int type;
    private int columnCount;
    private boolean empty;
    private View.OnClickListener onClickListener;

    public String getCode(int index) {
        return codes[index];
    }

    public void setCode1(String code) {
        codes[0] = code;
    }

    public void setCode2(String code) {
        codes[1] = code;
    }

    public void setCode3(String code) {
        codes[2] = code;
    }

    public void setCode4(String code) {
        codes[3] = code;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
