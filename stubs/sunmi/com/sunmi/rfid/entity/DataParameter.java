// Stand-in for the handheld's RFID reader SDK (stubs/sunmi); replaces the device library.
// The tags in the reader's field come from the system property sunmi.rfid.tags.
package com.sunmi.rfid.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Named string values of a reader report, e.g. "tag_epc" and "tag_rssi".
 */
public class DataParameter {

    private final Map<String, String> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key);
    }
}
