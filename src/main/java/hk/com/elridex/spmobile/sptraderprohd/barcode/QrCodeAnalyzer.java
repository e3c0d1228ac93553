package hk.com.elridex.spmobile.sptraderprohd.barcode;

public class QrCodeAnalyzer implements hk.com.elridex.spmobile.sptraderprohd.common.vision.FrameAnalyzer {
 public QrCodeAnalyzer(android.content.Context c, BarcodeListener l){}
}
