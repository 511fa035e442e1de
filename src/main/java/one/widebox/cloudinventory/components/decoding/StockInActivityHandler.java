/*
 * Sends the shared scan loop's callbacks to StockInActivity. Each decoded result goes to the
 * activity's handleDecode with null as the second argument, and overlay redraws go to its
 * drawViewfinder.
 */
package one.widebox.cloudinventory.components.decoding;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

import one.widebox.cloudinventory.activity.StockInActivity;

/**
 * Passes the camera scan results of StockInActivity to the activity.
 */
public final class StockInActivityHandler extends BaseActivityHandler {

    private final StockInActivity activity;

    public StockInActivityHandler(StockInActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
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
