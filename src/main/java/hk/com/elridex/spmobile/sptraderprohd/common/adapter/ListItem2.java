package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

public class ListItem2 {
}
