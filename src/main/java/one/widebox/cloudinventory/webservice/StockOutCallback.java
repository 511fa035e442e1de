package one.widebox.cloudinventory.webservice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import one.widebox.cloudinventory.internal.LogUtils;

import org.json.JSONObject;

/**
 * Callback for a stock-out request, with the same handling as the inline callback in
 * updateStockOutPost: what=1 on a failed request or a body that cannot be parsed, the server's
 * non-zero code as-is, and what=0 with obj "1" on success.
 */
class StockOutCallback implements Callback {

    final WebServiceClient webServiceClient;
    final Handler handler;

    StockOutCallback(WebServiceClient webServiceClient, Handler handler) {
        this.webServiceClient = webServiceClient;
        this.handler = handler;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String responseBody = response.body().string();
        // 将字符串打印出来，便于观察
        LogUtils.d4k("s2Log=" + responseBody);
        Message message = new Message();
        try {
            JSONObject responseJson = new JSONObject(responseBody);
            Integer code = responseJson.getInt("code");
            if (code != 0) {
                LogUtils.d4k("s3Log-0");
                message.what = code;
                handler.sendMessage(message);
                return;
            }
            message.what = 0;
            message.obj = "1";
            handler.sendMessage(message);
        } catch (Exception e) {
            // A body that cannot be parsed is reported as a failed request.
            LogUtils.d4k("s3Log-0-2-" + Log.getStackTraceString(e));
            e.printStackTrace();
            message.what = 1;
            handler.sendMessage(message);
        }
    }
}
