/*
 * Wraps each inventory server endpoint in a method that builds a JSON request, sends it through
 * OkHttpServices, and reports the outcome from an OkHttp Callback. Most endpoints share one user
 * API URL and differ only in the apiname value; company info has its own URL. Results reach the
 * caller as a Handler Message: what=0 for success, the server's JSON code when it rejects a
 * request, and usually 1 for a network or parse failure, though the login and company calls use
 * 401 and 404 instead; two methods report through ApiCallBackListener. Successful login and list
 * responses are written locally through DaoManager, and where the handler is passed to a
 * DaoManager save, the callback sends no success message itself. loginPost stores the user id and
 * token in preferences that logoutPost later resets.
 */
package one.widebox.cloudinventory.webservice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import one.widebox.cloudinventory.components.ApiCallBackListener;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.CompanyDto;
import one.widebox.cloudinventory.dtos.InventoryDto;
import one.widebox.cloudinventory.dtos.ProductDeleteRecordResponseDto;
import one.widebox.cloudinventory.dtos.ProductEPCRequestDto;
import one.widebox.cloudinventory.dtos.ProductResponseDto;
import one.widebox.cloudinventory.dtos.PurchaseItemDto;
import one.widebox.cloudinventory.dtos.SaleItemDto;
import one.widebox.cloudinventory.dtos.SaleItemResponseDto;
import one.widebox.cloudinventory.dtos.SaleOrderResponseDto;
import one.widebox.cloudinventory.dtos.StockInItemRequestDto;
import one.widebox.cloudinventory.dtos.StockOutItemRequestDto;
import one.widebox.cloudinventory.dtos.StocktakingRequestDto;
import one.widebox.cloudinventory.dtos.UserDto;
import one.widebox.cloudinventory.dtos.wrapper.LoginQueryWrapper;
import one.widebox.cloudinventory.dtos.wrapper.ProductEPCRequestWrapper;
import one.widebox.cloudinventory.dtos.wrapper.ProductQueryWrapper;
import one.widebox.cloudinventory.dtos.wrapper.PurchaseOrderResponseWrapper;
import one.widebox.cloudinventory.dtos.wrapper.SaleOrderResponseWrapper;
import one.widebox.cloudinventory.dtos.wrapper.StockInRequestWrapper;
import one.widebox.cloudinventory.dtos.wrapper.StockOutRequestWrapper;
import one.widebox.cloudinventory.dtos.wrapper.StocktakingRequestWrapper;
import one.widebox.cloudinventory.entities.ProductEPC;
import one.widebox.cloudinventory.entities.ProductEPCLocal;
import one.widebox.cloudinventory.internal.ApplicationConstants;
import one.widebox.cloudinventory.internal.JsonHelper;
import one.widebox.cloudinventory.internal.LogUtils;
import one.widebox.cloudinventory.internal.MyApplication;
import one.widebox.cloudinventory.internal.PreferencesUtils;
import one.widebox.cloudinventory.internal.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields: every method creates its own OkHttpServices and builds its URL locally, so any
 * instance behaves the same as another.
 */
public class WebServiceClient {

    /**
     * Returns true only for the listed HTTP statuses, 400 through 417 and 500 through 505. For
     * example 404 and 503 give true, while 200, 429 or 599 give false and go on to JSON parsing.
     */
    public static boolean contrastCode(int code){
        // The list is rebuilt on every call, and the int argument is boxed to Integer so that
        // contains can compare it by equality.
        List<Integer> list= Arrays.asList(400, 401, 402, 403, 404, 405, 406, 407, 408, 409, 410, 411, 412, 413, 414, 415, 416, 417, 500, 501, 502, 503, 504, 505);
        return list.contains(code);
    }

    /**
     * 替换公司代码Url链接字符串
     */
    public static String replaceCompanyInfoUrl(String sCompanyId) {
        // Only the COMPANY_ID placeholder is replaced; the rest of the query string is sent
        // exactly as written.
        String sUrl = "https://api.stockhub.example/cloudinventory/api/companyinfo?apikey=API_KEY&deviceid=DEVICE_ID&companycode=COMPANY_ID";
        String sTmp = new String(sUrl);
        // String.replace swaps every occurrence of the placeholder, and a null sCompanyId throws
        // NullPointerException before any request is made.
        sTmp = sTmp.replace("COMPANY_ID", sCompanyId);
        return sTmp;
    }

    /**
     * Fetches company information with a GET and saves it through the company helper. Network
     * failure sends what=1, a listed HTTP status sends 401 whatever the actual status was, a
     * non-zero JSON code is forwarded, and a malformed body sends 404.
     */
    public static void getCompany(final String companyId, final Handler handler) {
        final OkHttpServices ok = new OkHttpServices();
        final String url = WebServiceClient.replaceCompanyInfoUrl(companyId);
        // 打印日志
        LogUtils.d("companyLog-companyId=" + companyId + ",url=" + url);
        ok.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                Integer code=response.code();
                // The HTTP status is checked before the body is read, and the response is closed
                // because its body is never consumed on this path. Example: a 503 reply reaches
                // the handler as what=401, not 503.
                if (WebServiceClient.contrastCode(code)){
                    response.close();
                    message.what = 401;
                    handler.sendMessage(message);
                    return;
                }
                String responseBody = response.body().string();
                // 将字符串打印出来，便于观察
                LogUtils.d("companyLog-str=" + responseBody);
                try {
                    JSONObject responseJson = new JSONObject(responseBody);
                    // code is reused here: from now on it holds the JSON code field instead of the
                    // HTTP status.
                    code = responseJson.getInt("code");
                    if (code != 0) {
                        message.what = code;
                        handler.sendMessage(message);
                        return;
                    }
                    // data is read as a string and mapped by JsonHelper; if the field is missing,
                    // getString throws JSONException and the caller gets 404.
                    CompanyDto companyDto = JsonHelper.fromJson(responseJson.getString("data"), CompanyDto.class);
                    // No message is sent from here on success; the handler is handed to
                    // saveOrUpdate instead.
                    DaoManager.getCompanyHelper().saveOrUpdate(companyDto, handler);

                } catch (JSONException e) {
                    // Only JSONException is caught in this callback, unlike loginPost, which
                    // catches every Exception.
                    message.what = 404;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the login id and password as a LoginQueryWrapper under apiname=login. On success it
     * writes the user id and token to preferences and saves the user locally, with the handler
     * passed on to that save.
     */
    public static void loginPost(final String loginId,final String password, final Handler handler) {
        final OkHttpServices ok = new OkHttpServices();
        String sUrl = "https://api.stockhub.example/cloudinventory/api/user?apikey=API_KEY&token=TOKEN&apiname=API_NAME&deviceid=DEVICE_ID";
        String sTmp = new String(sUrl);
        sTmp = sTmp.replace("API_NAME", "login");
        final String url = sTmp;
        LoginQueryWrapper loginQueryDto = new LoginQueryWrapper();
        loginQueryDto.setLoginId(loginId);
        loginQueryDto.setPassword(password);
        String requestJson = JsonHelper.toJson(loginQueryDto);
        ok.asynPost(url, requestJson, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                // A network failure is reported as 401, the same value used for a listed HTTP
                // status, so both cases reach the handler as what=401.
                message.what = 401;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 获取Json数据
                String responseBody = response.body().string();
                // 响应中含有token，只记录长度
                LogUtils.d4k("strLog-" + responseBody.length());
                Message message = new Message();
                // Unlike getCompany, the body has already been read before this status check, so
                // it is consumed on every path; each listed status becomes 401.
                int code = response.code();
                if (WebServiceClient.contrastCode(code)){
                    message.what = 401;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject responseJson = new JSONObject(responseBody);
                    code = responseJson.getInt("code");
                    if (code != 0) {
                        message.what = code;
                        handler.sendMessage(message);
                        return;
                    }

                    // getJSONObject requires data to be a JSON object; a missing or non-object
                    // field throws and is reported as 404.
                    JSONObject data = responseJson.getJSONObject("data");
                    UserDto user = JsonHelper.fromJson(data.toString(), UserDto.class);
                    String token = user.getToken();
                    // The preferences are written before the user is saved, so the id and token
                    // stay stored even if saveOrUpdate then throws and 404 is sent. logoutPost
                    // reads the same preferences_loginId key.
                    PreferencesUtils.putLong(MyApplication.getContext(), "preferences_loginId", user.getUserId());
                    PreferencesUtils.putString(MyApplication.getContext(), "preferences_token", token);
                    DaoManager.getUserHelper().saveOrUpdate(user, handler);
                } catch (Exception e) {
                    // Any exception, including one from JsonHelper or the DAO call, is logged with
                    // its stack and reported as what=404.
                    message.what = 404;
                    LogUtils.e("JSON-", LogUtils.getStackMsg(e));
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Runs synchronously and without any request: it clears local data and sends what=0 before
     * returning.
     */
    public static void logoutPost(final Handler handler) {
        Message message = new Message();
        // The user id must be read before the preference is reset below; 0L is the default when no
        // login id was stored.
        Long userId = PreferencesUtils.getLong(MyApplication.getContext(), "preferences_loginId", 0L);
        // Every product row is deleted, not only rows tied to this user.
        DaoManager.getProductHelper().deleteAll();
        DaoManager.getUserHelper().deleteById(userId);
        // Resets both preferences that loginPost wrote, the user id to 0L and the token string.
        PreferencesUtils.putLong(MyApplication.getContext(), "preferences_loginId", 0L);
        PreferencesUtils.putString(MyApplication.getContext(), "preferences_token", "");
        message.what = 0;
        handler.sendMessage(message);
    }

    /**
     * The handler may be null: every send in this method is null-checked. A parse failure sends
     * what=1.
     */
    public void doUpdateDatePost(final Handler handler) {
        final OkHttpServices ok = new OkHttpServices();
        String sUrl = "https://api.stockhub.example/cloudinventory/api/user?apikey=API_KEY&token=TOKEN&apiname=API_NAME&deviceid=DEVICE_ID";
        String sTmp = new String(sUrl);
        sTmp = sTmp.replace("API_NAME", "listProduct");
        final String url = sTmp;

        ProductQueryWrapper queryProductDto = new ProductQueryWrapper();
        // The query time is parsed from a fixed literal rather than a stored last-sync value, so
        // every call asks the server for changes from the same starting point.
        Date lastUpdateTime = StringHelper.parseDate("2015-04-01");
        queryProductDto.setTime(lastUpdateTime);

        String requestJson = JsonHelper.toJson(queryProductDto);
        LogUtils.d("doUpdateDateLog-1-lastUpdateTime=" + requestJson);
        ok.asynPost(url, requestJson, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 1;
                if (null!=handler){
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 获取Json数据
                String responseBody = response.body().string();
                LogUtils.d("doUpdateDateLog-" + responseBody);
                Message message = new Message();
                // Unlike getCompany and loginPost, the real HTTP status is forwarded as what, so a
                // 500 reply sends what=500. The body was already read above, before this check.
                if (WebServiceClient.contrastCode(response.code())){
                    message.what = response.code();
                    if (null!=handler){
                        handler.sendMessage(message);
                    }
                    return;
                }
                try {
                    JSONObject responseJson = new JSONObject(responseBody);
                    Integer code = responseJson.getInt("code");
                    // Any non-zero code, such as 5003, stops processing here. Only 0 goes on to
                    // read "data".
                    if (0 != code) {
                        message.what = code;
                        if(handler!=null){
                            handler.sendMessage(message);
                        }
                        return;
                    }

                    JSONObject data = responseJson.getJSONObject("data");
                    // Both arrays come from string fields inside data; a missing field throws
                    // JSONException and is reported as what=1.
                    ProductResponseDto[] updateProductResponseDto = JsonHelper.fromJson(data.getString("productResponseDtos"),
                            ProductResponseDto[].class);
                    ProductDeleteRecordResponseDto[] productDeleteRecordResponseDto = JsonHelper.fromJson(
                            data.getString("productDeleteRecordResponseDtos"),
                            ProductDeleteRecordResponseDto[].class);
                    // The server's lastUpdateTime string is passed unchanged to the delete step
                    // below.
                    String time = data.getString("lastUpdateTime");

                    // Updates are saved with a null handler, so only the following delete call
                    // receives the handler, and it runs after the updates have been saved.
                    DaoManager.getProductHelper().saveOrUpdate(updateProductResponseDto, null);
                    DaoManager.getProductHelper().deleteAll(productDeleteRecordResponseDto,
                            time, handler);
                } catch (JSONException e) {
                    // Only JSONException is handled here; other exceptions thrown by JsonHelper or
                    // DaoManager are not caught in this callback.
                    LogUtils.d4k("doUpdateDateLog-2-" + Log.getStackTraceString(e));
                    e.printStackTrace();
                    message.what = 1;
                    if (null!=handler){
                        handler.sendMessage(message);
                    }
                }
            }
        });
    }

    /**
     * Sends a manual stocktaking with a remark, one request entry per InventoryDto carrying its
     * product id and counted examination quantity. The handler is used without a null check, so it
     * must not be null.
     */
    public void createStocktakingPost(String remark,
                                      List<InventoryDto> mStocktakingList, final Handler handler) {
        OkHttpServices ok = new OkHttpServices();
        String sUrl = "https://api.stockhub.example/cloudinventory/api/user?apikey=API_KEY&token=TOKEN&apiname=API_NAME&deviceid=DEVICE_ID";
        String sTmp = new String(sUrl);
        sTmp = sTmp.replace("API_NAME", "createStocktaking");
        final String url = sTmp;


        StocktakingRequestWrapper stocktakingRequestWrapper = new StocktakingRequestWrapper();
        StocktakingRequestDto[] stocktakingRequestDtos;
        StocktakingRequestDto stocktakingRequestDto;
        ArrayList<StocktakingRequestDto> stocktakingRequestDtoS = new ArrayList<>();
        // An empty list yields an empty array, and the request is still sent with only the remark.
        for (InventoryDto inventoryDto : mStocktakingList) {
            stocktakingRequestDto = new StocktakingRequestDto();
            LogUtils.d("CreateStocktakingLog-2s=" + inventoryDto.toString());
            stocktakingRequestDto.setProductId(inventoryDto.getProductId());
            stocktakingRequestDto.setQuantity(inventoryDto.getExaminationQuantity());
            stocktakingRequestDtoS.add(stocktakingRequestDto);
        }
        // The list is copied into an array of exact size, because the wrapper takes an array
        // rather than a List.
        stocktakingRequestDtos = new StocktakingRequestDto[stocktakingRequestDtoS.size()];
        stocktakingRequestDtoS.toArray(stocktakingRequestDtos);

        stocktakingRequestWrapper.setRemark(remark);
        stocktakingRequestWrapper.setStocktakingRequestDtos(stocktakingRequestDtos);

        String requestJson = JsonHelper.toJson(stocktakingRequestWrapper);
        LogUtils.d("CreateStocktakingLog-1s=" + requestJson);
        ok.asynPost(url, requestJson, new Callback() {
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
                LogUtils.d4k("s4Log=" + responseBody);
                Message message = new Message();
                // The HTTP status is never checked here; any reply whose body holds a numeric code
                // field is interpreted by that field alone.
                try {
                    JSONObject responseJson = new JSONObject(responseBody);
                    // Any non-zero server code, and a parse failure, collapse to what=1.
                    int code = responseJson.getInt("code");
                    // 成功
                    if (code == 0) {
                        LogUtils.d4k("s3Log-0");
                        message.what = code;
                        handler.sendMessage(message);
                    } else {
                        message.what = 1;
                        handler.sendMessage(message);
                    }

                } catch (Exception e) {
                    LogUtils.d4k("s3Log-0-2-" + Log.getStackTraceString(e));
                    e.printStackTrace();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * The RFID stocktaking: one entry per EPC read, without remark. Code 0 reports onSuccess with
     * value 1; any other code, a failed request or a JSON error reports onFail.
     */
    public void createStocktakingPost(List<StocktakingRequestDto> stocktakingRequestDtoList,
                                      final ApiCallBackListener apiCallBackListener) {
        OkHttpServices ok = new OkHttpServices();
        String sUrl = "https://api.stockhub.example/cloudinventory/api/user?apikey=API_KEY&token=TOKEN&apiname=API_NAME&deviceid=DEVICE_ID";
        String sTmp = new String(sUrl);
        sTmp = sTmp.replace("API_NAME", "createStocktaking");
        final String url = sTmp;

        StocktakingRequestWrapper stocktakingRequestWrapper = new StocktakingRequestWrapper();
        // toArray with a zero-length array allocates one of the right size; the caller's DTO
        // objects go into it as they are, without being rebuilt.
        stocktakingRequestWrapper.setStocktakingRequestDtos(stocktakingRequestDtoList.toArray(new StocktakingRequestDto[0]));
        String requestJson = JsonHelper.toJson(stocktakingRequestWrapper);
        LogUtils.d("CreateStocktakingLog-1s=" + requestJson);
        ok.asynPost(url, requestJson, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                apiCallBackListener.onFail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                LogUtils.d4k("s4Log=" + responseBody);
                try {
                    JSONObject responseJson = new JSONObject(responseBody);
                    if (responseJson.getInt("code") == 0) {
                        // onSuccess receives the parsed response with the tag 1;
                        // createProductEPCPost uses the tag 8 for its replies.
                        apiCallBackListener.onSuccess(responseJson, 1);
                    } else {
                        apiCallBackListener.onFail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBackListener.onFail();
                }
            }
        });
    }

    /**
     * Reports EPC tags as sold under apiname=soldProductEPC. Each entry is rebuilt from product
     * id, EPC id and code only, so no other field of the input DTOs reaches the request.
     */
    public void doSoldProductEPCPost(List<ProductEPCRequestDto> productEPCRequestDtoList, final Handler handler) {
        OkHttpServices ok = new OkHttpServices();
        String sUrl = "https://api.stockhub.example/cloudinventory/api/user?apikey=API_KEY&token=TOKEN&apiname=API_NAME&deviceid=DEVICE_ID";
        String sTmp = new String(sUrl);
        sTmp = sTmp.replace("API_NAME", "soldProductEPC");
        final String url = sTmp;


        ProductEPCRequestWrapper productEPCRequestWrapper = new ProductEPCRequestWrapper();
        ProductEPCRequestDto[] productEPCRequestDtoArray;
        ProductEPCRequestDto productEPCRequestDto;
        ArrayList<ProductEPCRequestDto> productEPCRequestDtoS = new ArrayList<>();
        for (ProductEPCRequestDto epc : productEPCRequestDtoList) {
            productEPCRequestDto = new ProductEPCRequestDto();
            productEPCRequestDto.setProductId(epc.getProductId());
            productEPCRequestDto.setProductEPCId(epc.getProductEPCId());
            productEPCRequestDto.setCode(epc.getCode());
            productEPCRequestDtoS.add(productEPCRequestDto);
        }
        productEPCRequestDtoArray = new ProductEPCRequestDto[productEPCRequestDtoS.size()];
        productEPCRequestDtoS.toArray(productEPCRequestDtoArray);

        productEPCRequestWrapper.setProductEPCRequestDtos(productEPCRequestDtoArray);
        String requestJson = JsonHelper.toJson(productEPCRequestWrapper);
        LogUtils.d("soldProductEPCLog-2-" + requestJson);
        ok.asynPost(url, requestJson, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                Message message = new Message();
                try {
                    JSONObject responseJson = new JSONObject(responseBody);
                    // The server's code becomes what even when it is 0, and obj is "2" on every
                    // parsed reply, so the caller separates success from rejection by what alone.
                    // Example: code 0 gives what=0 with obj "2".
                    message.what = responseJson.getInt("code");
                    message.obj = "2";

                    handler.sendMessage(message);
                } catch (JSONException e) {
                    // A malformed body sends what=1, the same value a server code of 1 would
                    // produce above.
                    message.what = 1;
                    e.printStackTrace();
                    handler.sendMessage(message);
                }

            }
        });
    }

    /**
     * Registers local EPC reads with the server. For each local record it looks up the stored
     * ProductEPC with the same code to supply its id; that lookup must find a record, since
     * getId() is called on the result directly.
     */
    public void createProductEPCPost(List<ProductEPCLocal> productEPCLocalList, final ApiCallBackListener apiCallBackListener) {
        OkHttpServices ok = new OkHttpServices();
        String sUrl = "https://api.stockhub.example/cloudinventory/api/user?apikey=API_KEY&token=TOKEN&apiname=API_NAME&deviceid=DEVICE_ID";
        String sTmp = new String(sUrl);
        sTmp = sTmp.replace("API_NAME", "createProductEPC");
        final String url = sTmp;


        ProductEPCRequestWrapper productEPCRequestWrapper = new ProductEPCRequestWrapper();
        ProductEPCRequestDto[] productEPCRequestDtoArray;
        ProductEPCRequestDto productEPCRequestDto;
        ArrayList<ProductEPCRequestDto> productEPCRequestDtoS = new ArrayList<>();
        // The code and product id come from the local record, while the EPC id comes from the
        // stored record found by code.
        for (ProductEPCLocal epcLocal : productEPCLocalList) {
            productEPCRequestDto = new ProductEPCRequestDto();
            ProductEPC productEPC = DaoManager.getProductEPCHelper().findProductEPCByCode(epcLocal.getCode());
            productEPCRequestDto.setCode(epcLocal.getCode());
            productEPCRequestDto.setProductId(epcLocal.getProductId());
            productEPCRequestDto.setProductEPCId(productEPC.getId());
            productEPCRequestDtoS.add(productEPCRequestDto);
        }
        productEPCRequestDtoArray = new ProductEPCRequestDto[productEPCRequestDtoS.size()];
        productEPCRequestDtoS.toArray(productEPCRequestDtoArray);

        productEPCRequestWrapper.setProductEPCRequestDtos(productEPCRequestDtoArray);
        String requestJson = JsonHelper.toJson(productEPCRequestWrapper);

        ok.asynPost(url, requestJson, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                apiCallBackListener.onFail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                LogUtils.d("CreateEpc-s=" + responseBody);
                try {

                    JSONObject responseJson = new JSONObject(responseBody);

                    // onSuccess gets tag 8 for any body that parses as JSON, whatever its code
                    // field holds, so the listener must check code itself.
                    apiCallBackListener.onSuccess(responseJson, 8);

                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBackListener.onFail();
                }
            }
        });
    }

    /**
     * Posts an empty body. Any non-zero server code is forwarded as what; an exception during
     * parsing or saving sends what=1.
     */
    public void listPurchaseOrderPost(final Handler handler) {
        OkHttpServices ok = new OkHttpServices();
        String sUrl = "https://api.stockhub.example/cloudinventory/api/user?apikey=API_KEY&token=TOKEN&apiname=API_NAME&deviceid=DEVICE_ID";
        String sTmp = new String(sUrl);
        sTmp = sTmp.replace("API_NAME", "listPurchaseOrder");
        final String url = sTmp;

        // The body is an empty string, so no filter or parameter goes with this request.
        String sQueryString = "";
        ok.asynPost(url, sQueryString, new Callback() {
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
                LogUtils.d4k("s3Log=" + responseBody);
                Message message = new Message();
                try {
                    JSONObject responseJson = new JSONObject(responseBody);
                    Integer code = responseJson.getInt("code");
                    if (0 != code) {
                        LogUtils.d4k("s3Log-0");
                        message.what = code;
                        handler.sendMessage(message);
                        return;
                    }
                    // Json String
                    PurchaseOrderResponseWrapper purchaseOrderResponseWrapper = JsonHelper.fromJson(responseJson.getString("data"),
                            PurchaseOrderResponseWrapper.class);
                    // By this point data has been parsed into one wrapper holding both the order
                    // array and the item array.
                    LogUtils.d4k("s3Log-1");
                    // 存入Purchase Order
                    DaoManager.getPurchaseOrderHelper().saveOrUpdate(purchaseOrderResponseWrapper.getPurchaseOrderResponseDtos(), null);
                    // Orders were saved above with a null handler; only the item save below
                    // receives the handler, and this callback sends nothing itself on success.
                    LogUtils.d4k("s3Log-2");
                    // 存入Purchase Item
                    DaoManager.getPurchaseItemHelper().saveOrUpdate(purchaseOrderResponseWrapper.getPurchaseItemResponseDtos(), handler);
                } catch (Exception e) {
                    LogUtils.d4k("s3Log-0-2-" + Log.getStackTraceString(e));
                    e.printStackTrace();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Same flow as listPurchaseOrderPost: a non-zero code is forwarded, and an exception sends
     * what=1.
     */
    public void listSaleOrderPost(final Handler handler) {
        OkHttpServices ok = new OkHttpServices();
        String sUrl = "https://api.stockhub.example/cloudinventory/api/user?apikey=API_KEY&token=TOKEN&apiname=API_NAME&deviceid=DEVICE_ID";
        String sTmp = new String(sUrl);
        sTmp = sTmp.replace("API_NAME", "listSaleOrder");
        final String url = sTmp;

        String sQueryString = "";
        ok.asynPost(url, sQueryString, new Callback() {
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
                LogUtils.d4k("s4Log=" + responseBody);
                Message message = new Message();
                try {
                    JSONObject responseJson = new JSONObject(responseBody);
                    Integer code = responseJson.getInt("code");
                    if (0 != code) {
                        LogUtils.d4k("s3Log-0");
                        message.what = code;
                        handler.sendMessage(message);
                        return;
                    }
                    // Json String
                SaleOrderResponseWrapper saleOrderResponseWrapper = JsonHelper.fromJson(responseJson.getString("data"),
                            SaleOrderResponseWrapper.class);
                    // Both arrays are taken from the one wrapper; sale orders are then saved with
                    // a null handler before sale items, and only the item save gets the handler,
                    // as in listPurchaseOrderPost.
                    SaleOrderResponseDto[] saleOrderResponseDto = saleOrderResponseWrapper.getSaleOrderResponseDtos();
                    SaleItemResponseDto[] saleItemResponseDto = saleOrderResponseWrapper.getSaleItemResponseDtos();
                    // 存入Sale Order
                    DaoManager.getSaleOrderHelper().saveOrUpdate(saleOrderResponseDto, null);
                    // 存入Sale Item
                    DaoManager.getSaleItemHelper().saveOrUpdate(saleItemResponseDto, handler);
                } catch (Exception e) {
                    LogUtils.d4k("s3Log-0-2-" + Log.getStackTraceString(e));
                    e.printStackTrace();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        });


    }

    /**
     * Confirms received goods for one purchase order. Each PurchaseItemDto becomes a request line
     * with its sequence, product id, gift flag and counted examination quantity.
     */
    public void updateStockInPost(List<PurchaseItemDto> items,Long purchaseOrderId,String remark,final Handler handler){
        OkHttpServices ok = new OkHttpServices();
        String sUrl = "https://api.stockhub.example/cloudinventory/api/user?apikey=API_KEY&token=TOKEN&apiname=API_NAME&deviceid=DEVICE_ID";
        String sTmp = new String(sUrl);
        sTmp = sTmp.replace("API_NAME", "updateStockIn");
        final String url = sTmp;


        StockInRequestWrapper sRequestWrapper = new StockInRequestWrapper();
        StockInItemRequestDto sRequestDto ;
        ArrayList<StockInItemRequestDto> sList = new ArrayList<>();
        for (PurchaseItemDto pi:items) {
            sRequestDto =new StockInItemRequestDto();
            sRequestDto.setSequence(pi.getSequence());
            sRequestDto.setProductId(pi.getProductId());
            sRequestDto.setGift(pi.isGift());
            sRequestDto.setQuantity(pi.getExaminationQuantity());
            sList.add(sRequestDto);
        }
        sRequestWrapper.setPurchaseOrderId(purchaseOrderId);
        sRequestWrapper.setRemark(remark);
        // The stock-in date is the device clock at the moment the request is built, not a value
        // supplied by the caller.
        sRequestWrapper.setDate(new Date());

        // A zero-length array argument lets toArray allocate an array of the exact size; an empty
        // item list still produces a request.
        sRequestWrapper.setStockInItemRequestDtos(sList.toArray(new StockInItemRequestDto[0]));
        String requestJson = JsonHelper.toJson(sRequestWrapper);
        ok.asynPost(url, requestJson, new Callback() {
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
                LogUtils.d4k("sLog=" + responseBody);
                Message message = new Message();
                try {
                    JSONObject responseJson = new JSONObject(responseBody);
                    // Three outcomes follow: 0 is sent as success,
                    // ApplicationConstants.STOCK_IN_ERROR is forwarded unchanged so the caller can
                    // single it out, and every other code collapses to what=1.
                    Integer code = responseJson.getInt("code");
                    // 成功
                    if (code == 0) {
                        LogUtils.d4k("s3Log-0");
                        message.what = code;
                        handler.sendMessage(message);
                    } else if(ApplicationConstants.STOCK_IN_ERROR == code) {
                        message.what = ApplicationConstants.STOCK_IN_ERROR;
                        handler.sendMessage(message);
                    }else {
                        message.what = 1;
                        handler.sendMessage(message);
                    }

                } catch (Exception e) {
                    LogUtils.d4k("s3Log-0-2-" + Log.getStackTraceString(e));
                    e.printStackTrace();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Confirms goods shipped for one sale order. Request lines carry only product id and
     * examination quantity; unlike stock-in, no sequence, gift flag or date is sent.
     */
    public void updateStockOutPost(List<SaleItemDto> saleItems,Long saleOrderId,String remark,final Handler handler){
        OkHttpServices ok = new OkHttpServices();
        String sUrl = "https://api.stockhub.example/cloudinventory/api/user?apikey=API_KEY&token=TOKEN&apiname=API_NAME&deviceid=DEVICE_ID";
        String sTmp = new String(sUrl);
        sTmp = sTmp.replace("API_NAME", "updateStockOut");
        final String url = sTmp;


        StockOutRequestWrapper stockOutRequestWrapper = new StockOutRequestWrapper();
        StockOutItemRequestDto[] stockOutItemRequestDtos;
        StockOutItemRequestDto stockOutItemRequestDto;
        ArrayList<StockOutItemRequestDto> stockOutItemRequestDtoList = new ArrayList<>();
        for (SaleItemDto saleItemDto : saleItems) {
            stockOutItemRequestDto = new StockOutItemRequestDto();
            stockOutItemRequestDto.setProductId(saleItemDto.getProductId());
            stockOutItemRequestDto.setQuantity(saleItemDto.getExaminationQuantity());
            stockOutItemRequestDtoList.add(stockOutItemRequestDto);
        }
        stockOutItemRequestDtos = new StockOutItemRequestDto[stockOutItemRequestDtoList.size()];
        stockOutItemRequestDtoList.toArray(stockOutItemRequestDtos);
        stockOutRequestWrapper.setSaleOrderId(saleOrderId);
        stockOutRequestWrapper.setRemark(remark);
        stockOutRequestWrapper.setStockOutItemRequestDtos(stockOutItemRequestDtos);


        String requestJson = JsonHelper.toJson(stockOutRequestWrapper);
        ok.asynPost(url, requestJson, new Callback() {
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
                    // Any non-zero code is forwarded as what and ends processing; only code 0
                    // reaches the success message below.
                    Integer code = responseJson.getInt("code");
                    if (code != 0) {
                        LogUtils.d4k("s3Log-0");
                        message.what = code;
                        handler.sendMessage(message);
                        return;
                    }
                    // Success is what=0 with obj "1", while doSoldProductEPCPost sets obj "2", so
                    // a handler receiving replies from both can tell them apart.
                    message.what = 0;
                    message.obj = "1";
                    handler.sendMessage(message);
                } catch (Exception e) {
                    LogUtils.d4k("s3Log-0-2-" + Log.getStackTraceString(e));
                    e.printStackTrace();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        });
    }
}
