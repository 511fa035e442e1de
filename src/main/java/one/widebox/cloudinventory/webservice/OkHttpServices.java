/*
 * Sends GET and JSON POST requests through one shared OkHttp client and returns at once; each
 * result reaches its Callback on OkHttp's own threads, not the main thread.
 */
package one.widebox.cloudinventory.webservice;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends the API requests on OkHttp's dispatcher. The system property cloudinventory.api, when set,
 * takes the place of the API's fixed origin.
 */
public class OkHttpServices {

    private static final String ORIGIN = "https://api.stockhub.example";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The property is read on every call, so changing it redirects later requests; with it set to
     * X, ORIGIN followed by /a becomes X followed by /a, while any URL not starting with ORIGIN
     * passes unchanged.
     */
    private static String resolve(String url) {
        String api = System.getProperty("cloudinventory.api");
        if (api == null || !url.startsWith(ORIGIN)) {
            return url;
        }
        return api + url.substring(ORIGIN.length());
    }

    public void get(String url, Callback callback) {
        Request request = new Request.Builder().url(resolve(url)).get().build();
        client.newCall(request).enqueue(callback);
    }

    public void asynPost(String url, String json, Callback callback) {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(resolve(url)).post(body).build();
        client.newCall(request).enqueue(callback);
    }
}
