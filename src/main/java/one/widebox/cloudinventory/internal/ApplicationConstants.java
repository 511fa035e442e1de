/*
 * Holds app-wide constants: app identity, server endpoint strings, and integer codes grouped as
 * API error codes, business-logic error codes and database operation results. A few of these codes
 * are also gathered into the ERROR_CODES list for membership checks.
 */
package one.widebox.cloudinventory.internal;

import java.util.Arrays;
import java.util.List;

/**
 * 常量类
 */
public class ApplicationConstants {
    public static final String APP_NAME = "Cloudinventory";
    /**
     * Fixed string. DeviceInfoHelper.getVersionName reads the installed package's version instead,
     * so the two are separate sources.
     */
    public static final String APP_VERSION_NAME = "1.3";
    /**
     * URL2 and COMPANY_INFO_URL both begin with the text held in head.
     */
    public static final String URL = "https://stock.example/cloudinventory/UserApi";

    /**
     * The query string names four parameters: apikey, token, apiname and deviceid.
     */
    public static final String URL2 = "https://stock.example/cloudinventory/api/user?apikey=API_KEY&token=TOKEN&apiname=API_NAME&deviceid=DEVICE_ID";
    public static final String head = "https://stock.example/cloudinventory/";


    /**********************API接口错误码***************************/
    public static final int REQUEST_SUCCESSFUL_CODE = 0;
    //401:失败长度必须大于0  403：操作失败     404：没有数据 405：操作对象不存在      406：参数不合法 407：数据重复
    public static final int REQUEST_TIME_OUT = 400;
    public static final int REQUEST_401 = 401;
    public static final int REQUEST_403 = 403;
    public static final int REQUEST_404 = 404;
    public static final int REQUEST_405 = 405;
    public static final int REQUEST_406 = 406;
    public static final int REQUEST_407 = 407;
    public static final int HTTP_4002 = 4002;
    /**
     * Generic failure value 1, the counterpart of REQUEST_SUCCESSFUL_CODE 0.
     */
    public static final int REQUEST_SUCCESSFUL_FAILURE = 1;
    //token不合法或不存在
    public static final int TOKEN_INVALID = 5003;
    //公司员工不合法
    public static final int COMPANY_STAFF_INVALID = 5004;
    //公司已停用
    public static final int COMPANY_ACTIVE_NO = 5006;

    /**********************业务逻辑错误码***************************/
    //登录失败
    public static final int LOGIN_ERROR = 9001;
    //账号已禁用
    public static final int DISABLED = 9002;
    //权限不足
    public static final int PERMISSION_DENIED = 9003;
    public static final int PASS_INCORRECT= 9004;

    /**********************数据库操作码***************************/
    public static final int INFO_OPER_SUCCESS = 10;
    /**
     * Pairs with INFO_OPER_SUCCESS, 10 for success and 11 for failure.
     */
    public static final int INFO_OPER_FAIL = 11;

    //查询公司信息请求地址
    public static final String COMPANY_INFO_URL = "https://stock.example/cloudinventory/api/companyinfo?apikey=API_KEY&deviceid=DEVICE_ID&companycode=COMPANY_ID";
    //标识公司
    public static final int COMPANY_NO = 1000;
    //业务逻辑错误码
    public static final int SERVICE_ERROR = 6001;
    //入库错误
    public static final int STOCK_IN_ERROR = 7001;

    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException. It holds 400 and 401–407 by name plus six literal codes.
     * HTTP_4002 and the 5xxx, 6xxx, 7xxx and 9xxx codes are not members, so a contains check
     * misses them.
     */
    public static final List<Integer> ERROR_CODES = Arrays.asList(REQUEST_TIME_OUT, REQUEST_401, REQUEST_403, REQUEST_404, REQUEST_405, REQUEST_406, REQUEST_407,
            410, 412, 414, 500, 501, 502);


}
