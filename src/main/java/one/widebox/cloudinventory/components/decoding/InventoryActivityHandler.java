/*
 * Sends the shared scan loop's callbacks to Inventory2Activity. Each decoded result goes to the
 * activity's handleDecode with null as the second argument, and overlay redraws go to its
 * drawViewfinder.
 */
package one.widebox.cloudinventory.components.decoding;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

import one.widebox.cloudinventory.activity.Inventory2Activity;

/**
 * Passes the camera scan results of Inventory2Activity to the activity.
 */
public final class InventoryActivityHandler extends BaseActivityHandler {

    private final Inventory2Activity activity;

    public InventoryActivityHandler(Inventory2Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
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
