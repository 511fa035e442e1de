/*
 * Sends the shared scan loop's callbacks to StockOutActivity. Each decoded result goes to the
 * activity's handleDecode with null as the second argument, and overlay redraws go to its
 * drawViewfinder.
 */
package one.widebox.cloudinventory.components.decoding;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

import one.widebox.cloudinventory.activity.StockOutActivity;

/**
 * Passes the camera scan results of StockOutActivity to the activity.
 */
public final class StockOutActivityHandler extends BaseActivityHandler {

    private final StockOutActivity activity;

    public StockOutActivityHandler(StockOutActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(decodeFormats, characterSet);
        this.activity = activity;
    }

    @Override
    protected void handleDecode(Result result) {
        activity.handleDecode(result, null);
    }

    @Override
    protected void drawViewfinder() {
        activity.drawViewfinder();
    }
}
