/*
 * Receives an API call's outcome: parsed JSON with version, or failure.
 */
package one.widebox.cloudinventory.components;

import org.json.JSONObject;

public interface ApiCallBackListener {

    void onSuccess(JSONObject jsonObject, Integer version);

    void onFail();

}
