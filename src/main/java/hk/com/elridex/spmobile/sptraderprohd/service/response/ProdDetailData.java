package hk.com.elridex.spmobile.sptraderprohd.service.response;

/**
 * The "data" of a demo account reply: the demo account itself.
 */
public class ProdDetailData extends DemoAccountInfo
{
}
