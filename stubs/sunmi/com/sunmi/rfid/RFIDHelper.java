// Stand-in for the handheld's RFID reader SDK (stubs/sunmi); replaces the device library.
// The tags in the reader's field come from the system property sunmi.rfid.tags.
package com.sunmi.rfid;

import com.sunmi.rfid.entity.DataParameter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reader commands. Inventory rounds run on one background worker thread; each round reads
 * sunmi.rfid.tags (EPC:RSSI,EPC:RSSI,...) and reports every tag once, then the round's end.
 */
public class RFIDHelper {

    /** Command byte of a real-time inventory round. */
    private static final byte CMD_REAL_TIME_INVENTORY = (byte) 0x89;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rfid-reader");
        t.setDaemon(true);
        return t;
    });

    private volatile ReaderCall call;

    public void registerReaderCall(ReaderCall readerCall) {
        call = readerCall;
    }

    public void unregisterReaderCall() {
        call = null;
    }

    /**
     * Queues one inventory round; repeat is not used, each tag is reported once per round.
     */
    public void realTimeInventory(byte repeat) {
        worker.execute(this::runRound);
    }

    /** The stand-in has no power setting; the call always succeeds silently. */
    public void setOutputAllPower(byte power) {
    }

    /** The stand-in has no EPC match to cancel. */
    public void cancelAccessEpcMatch() {
    }

    private void runRound() {
        ReaderCall readerCall = call;
        if (readerCall == null) {
            return;
        }
        String tags = System.getProperty("sunmi.rfid.tags", "");
        for (String entry : tags.split(",")) {
            int colon = entry.lastIndexOf(':');
            if (colon < 0) {
                continue;
            }
            DataParameter tag = new DataParameter();
            tag.putString("tag_epc", entry.substring(0, colon).trim());
            tag.putString("tag_rssi", entry.substring(colon + 1).trim());
            readerCall.onTag(CMD_REAL_TIME_INVENTORY, (byte) 1, tag);
        }
        readerCall.onSuccess(CMD_REAL_TIME_INVENTORY, new DataParameter());
    }
}
