// Stand-in for the handheld's RFID reader SDK (stubs/sunmi); replaces the device library.
// The tags in the reader's field come from the system property sunmi.rfid.tags.
package com.sunmi.rfid;

import com.sunmi.rfid.entity.DataParameter;

/**
 * Reader callbacks, delivered on the reader's worker thread.
 */
public interface ReaderCall {

    void onSuccess(byte cmd, DataParameter params);

    void onTag(byte cmd, byte state, DataParameter tag);

    void onFiled(byte cmd, byte errorCode, String msg);
}
