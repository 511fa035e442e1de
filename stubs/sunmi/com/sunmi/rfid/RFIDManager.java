// Stand-in for the handheld's RFID reader SDK (stubs/sunmi); replaces the device library.
// The tags in the reader's field come from the system property sunmi.rfid.tags.
package com.sunmi.rfid;

/**
 * Entry point to the reader: one manager holding one helper.
 */
public class RFIDManager {

    private static final RFIDManager INSTANCE = new RFIDManager();

    private final RFIDHelper helper = new RFIDHelper();

    public static RFIDManager getInstance() {
        return INSTANCE;
    }

    public RFIDHelper getHelper() {
        return helper;
    }

    /**
     * Drops the registered callback.
     */
    public void disconnect() {
        helper.unregisterReaderCall();
    }
}
