/*
 * Robolectric tests that run the server-backed screens against an ApiStubServer started for each
 * test. They cover choosing a company, logging in, the main screen's buttons, updating products,
 * logging out, the stock list and the two order lists. The last test points the app at a local
 * HttpServer whose status and body it controls, to see how errors and unreadable answers are
 * reported. Requests end asynchronously, so the helpers poll for the expected toast or the next
 * started activity instead of asserting right after a click. Local products are written straight
 * into Realm with store before a screen opens.
 */
package one.widebox.cloudinventory;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import apistub.ApiStubServer;
import io.realm.Realm;
import one.widebox.cloudinventory.activity.*;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.entities.ConfigParam;
import one.widebox.cloudinventory.entities.Product;
import one.widebox.cloudinventory.webservice.OkHttpServices;
import one.widebox.cloudinventory.webservice.WebServiceClient;
import okhttp3.Callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server-backed jobs (JOBS.md 1-7, 9) run through their screens against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * The company screen needs this permission before it sends the code.
     */
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiStubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startApi();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void chooseCompanySavesItAndOpensLogin() {
        shadowOf(app).grantPermissions(PHONE);
        ChooseCompanyActivity c = Robolectric.buildActivity(ChooseCompanyActivity.class).setup().get();
        ((EditText) c.findViewById(R.id.edtTxt_companyId)).setText(" ab12 ");
        c.findViewById(R.id.btn_next).performClick();

        assertEquals(LoginActivity.class.getName(), next(c).getComponent().getClassName());
        // Company 2 is what this code resolves to, and it is now stored locally.
        assertEquals("大華貿易有限公司", DaoManager.getCompanyHelper().findCompany(2L).getChiName());
    }

    @Test
    public void chooseCompanyChecksInputPermissionAndServerCode() {
        ChooseCompanyActivity c = Robolectric.buildActivity(ChooseCompanyActivity.class).setup().get();
        EditText code = c.findViewById(R.id.edtTxt_companyId);
        View btn = c.findViewById(R.id.btn_next);
        // The checks come in this order, blank input and then a code with an inner space, and both
        // come before the permission check, since the permission is not yet granted here.
        code.setText("  ");
        clickForToast(btn, R.string.id_required);
        code.setText("a b");
        clickForToast(btn, R.string.app_1000);

        code.setText("AB12");
        // A fresh install asks the system; once refused for good, the settings page is offered.
        btn.performClick();
        Object asked = shadowOf(c).getLastRequestedPermission();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(c).getNextStartedActivity().getAction());
        // The second click, with the rationale still false, is taken as a lasting refusal: a
        // dialog offers the app's settings page, opened with a package: URI.
        btn.performClick();
        confirmLatestDialog();
        Intent settings = shadowOf(c).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + c.getPackageName(), settings.getDataString());

        // Once a rationale is due, the screen asks again; a new request object shows that a second
        // request was made.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        btn.performClick();
        assertEquals(PHONE, shadowOf(c).getLastRequestedPermission().requestedPermissions[0]);
        assertNotSame(asked, shadowOf(c).getLastRequestedPermission());

        shadowOf(app).grantPermissions(PHONE);
        code.setText("ZZ99");
        // With the permission granted, an unknown code is rejected with app_1000 and no screen
        // opens.
        clickForToast(btn, R.string.app_1000);
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void loginStoresTokenAndUserAndOpensMain() {
        MainActivity m = login();
        // The logged-in user's id and a non-empty token are stored in the cloudinventory
        // preferences.
        assertEquals(1L, prefs().getLong("preferences_loginId", 0L));
        assertTrue(prefs().getString("preferences_token", "").length() > 0);
        assertEquals("陳大文", DaoManager.getUserHelper().findUser(1L).getName());
        assertEquals("陳大文", ((TextView) m.findViewById(R.id.tvRight)).getText().toString());
    }

    @Test
    public void loginChecksFieldsPasswordAndNetwork() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText staff = a.findViewById(R.id.edtTxt_staffNo);
        EditText pwd = a.findViewById(R.id.edtTxt_staffPwd);
        View btn = a.findViewById(R.id.btn_login);
        // With no staff number, the staff-number check fails first. Then an empty password fails,
        // and then a wrong password is rejected with app_9004.
        pwd.setText("1234");
        clickForToast(btn, R.string.staffNo_required);
        staff.setText("S001");
        pwd.setText("");
        clickForToast(btn, R.string.password_required);
        pwd.setText("abcd");
        clickForToast(btn, R.string.app_9004);

        // With no active network, login fails with general_network_errors and no screen opens.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pwd.setText("1234");
        clickForToast(btn, R.string.general_network_errors);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void mainScreenShowsVersionAndUserAndOpensScreens() {
        MainActivity m = login();
        assertEquals("版本：1.3", ((TextView) m.findViewById(R.id.tvLeft)).getText().toString());
        assertEquals("陳大文", ((TextView) m.findViewById(R.id.tvRight)).getText().toString());
        // Buttons 0 to 5, in layout order, open these screens; button 6 is the product update.
        Class<?>[] screens = {StockPurchaseOrderActivity.class, StockSaleOrderActivity.class,
                Inventory2Activity.class, StockActivity.class, WriteEpcActivity.class, SalesActivity.class};
        for (int i = 0; i < screens.length; i++) {
            button(m, i).performClick();
            assertEquals(screens[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void updateDataSavesServerProductsAndRemovals() {
        // Product 1 is stored with other values and product 9 exists only locally, so the update
        // must overwrite 1 and remove 9.
        store(1L, "舊名", "個", 1);
        store(9L, "已刪", "件", 5);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second before now, so the stored update time is checked against a window that surely
        // covers the click.
        long start = System.currentTimeMillis() - 1000;
        clickForToast(button(m, 6), R.string.info_oper_success);

        Product p1 = DaoManager.getProductHelper().findProduct(1L);
        assertEquals("藍色T恤 件 20", p1.getName() + " " + p1.getUnit() + " " + p1.getQuantity());
        assertEquals("4891234500048", DaoManager.getProductHelper().findProduct(4L).getBarcode());
        // A missing product comes back as an object with a null id, not as null.
        assertNull(DaoManager.getProductHelper().findProduct(9L).getId());
        assertEquals(4, DaoManager.getProductHelper().listAllProduct().size());
        long time = DaoManager.getAppHelper().findConfigParam().getLastUpdateTime().getTime();
        assertTrue(time >= start && time <= System.currentTimeMillis());
    }

    @Test
    public void logoutFromUserMenuClearsDataAndReturnsToCompany() {
        // A product is stored so that the logout can be seen emptying the table.
        store(1L, "藍色T恤", "件", 20);
        MainActivity m = login();
        m.findViewById(R.id.tvRight).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // The popup's first child is the logout entry.
        TextView logout = (TextView) ((ViewGroup) menu.getContentView()).getChildAt(0);
        assertEquals("登出", logout.getText().toString());
        logout.performClick();
        confirmLatestDialog();

        assertEquals(ChooseCompanyActivity.class.getName(), next(m).getComponent().getClassName());
        assertTrue(DaoManager.getProductHelper().listAllProduct().isEmpty());
        assertNull(DaoManager.getUserHelper().findUser(1L).getId());
        // After logout, loginId is 0 and the token is empty. Both are read with other defaults, so
        // a removed key would fail these checks.
        assertEquals(0L, prefs().getLong("preferences_loginId", -1L));
        assertEquals("", prefs().getString("preferences_token", null));
        // Logging out again, with no user row left, does not fail.
        WebServiceClient.logoutPost(new Handler(Looper.getMainLooper()));
    }

    @Test
    public void stockListShowsProductsAndMenuDeleteClearsThem() {
        store(1L, "藍色T恤", "件", 20);
        store(3L, "綠茶禮盒", "盒", 8);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        button(m, 3).performClick();
        StockActivity s = Robolectric.buildActivity(StockActivity.class, shadowOf(m).getNextStartedActivity())
                .setup().get();
        ViewGroup list = s.findViewById(R.id.tag_real_list_view);
        // Product 3 is listed before product 1, and each count shows its unit in full-width
        // brackets.
        assertEquals("綠茶禮盒 8（盒）", rowText(list, 0, R.id.name_text) + " " + rowText(list, 0, R.id.count_text));
        assertEquals("藍色T恤 20（件）", rowText(list, 1, R.id.name_text) + " " + rowText(list, 1, R.id.count_text));

        shadowOf(s).clickMenuItem(R.id.menu_delete);
        confirmLatestDialog();
        assertTrue(DaoManager.getProductHelper().listAllProduct().isEmpty());
        // Deleting also resets the last update time to ConfigParam.DEFAULT_DATE, and only the
        // stock screen finishes.
        assertEquals(ConfigParam.DEFAULT_DATE, DaoManager.getAppHelper().findConfigParam().getLastUpdateTime());
        assertTrue(s.isFinishing() && !m.isFinishing());
    }

    @Test
    public void purchaseOrdersListFilterAndOpenStockIn() {
        // Each of the three queries narrows the two orders to the one whose party is 利源公司. Tapping
        // that order opens StockInActivity with purchaseOrderId 102.
        orders(StockPurchaseOrderActivity.class, new String[]{"po0002", "急單", "利源"}, "供貨商：利源公司",
                StockInActivity.class, "purchaseOrderId", 102L);
    }

    @Test
    public void saleOrdersListFilterAndOpenStockOut() {
        orders(StockSaleOrderActivity.class, new String[]{"so0001", "李小"}, "客戶：李小姐",
                StockOutActivity.class, "saleOrderId", 201L);
    }

    @Test
    public void httpErrorsBadBodiesAndRefusedCallsAreReported() throws Exception {
        // Status and body are held in atomics because the server thread reads them while the test
        // thread changes them.
        AtomicInteger status = new AtomicInteger(500);
        AtomicReference<String> body = new AtomicReference<>("not json");
        // Port 0 lets the system pick a free port, which is read back to build the origin.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            byte[] bytes = body.get().getBytes();
            ex.sendResponseHeaders(status.get(), bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        bad.start();
        String origin = "http://127.0.0.1:" + bad.getAddress().getPort();
        System.setProperty("cloudinventory.api", origin);
        try {
            shadowOf(app).grantPermissions(PHONE);
            ChooseCompanyActivity c = Robolectric.buildActivity(ChooseCompanyActivity.class).setup().get();
            ((EditText) c.findViewById(R.id.edtTxt_companyId)).setText("AB12");
            View btn = c.findViewById(R.id.btn_next);
            // A 500 with an unreadable body is shown as app_401, and a 200 with the same body as
            // app_404.
            clickForToast(btn, R.string.app_401);
            status.set(200);
            clickForToast(btn, R.string.app_404);
            // Neither answer stores company 2.
            assertNull(DaoManager.getCompanyHelper().findCompany(2L).getId());

            // The product update: an unreadable body, then a refusal without data.
            MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The product update reports an unreadable body as info_oper_fail, and a body with
            // code 6001 as app_6001.
            clickForToast(button(m, 6), R.string.info_oper_fail);
            body.set("{\"code\":6001}");
            clickForToast(button(m, 6), R.string.app_6001);

            // The stock-out callback on an unreadable body, and the sale order list unreached.
            List<Integer> got = new ArrayList<>();
            Handler handler = new Handler(Looper.getMainLooper(), msg -> got.add(msg.what));
            body.set("not json");
            // StockOutCallback is looked up by name and its declared constructor opened by
            // reflection, then handed straight to asynPost.
            Constructor<?> callback = Class.forName("one.widebox.cloudinventory.webservice.StockOutCallback")
                    .getDeclaredConstructor(WebServiceClient.class, Handler.class);
            callback.setAccessible(true);
            new OkHttpServices().asynPost(origin, "", (Callback) callback.newInstance(new WebServiceClient(), handler));
            // An unreadable body makes the callback send a message with what 1 to the handler.
            TestSupport.waitUntil(() -> got.equals(Arrays.asList(1)));
            System.setProperty("cloudinventory.api", "http://127.0.0.1:1");
            new WebServiceClient().listSaleOrderPost(handler);
            // A call that cannot connect also ends with what 1, as a second entry.
            TestSupport.waitUntil(() -> got.equals(Arrays.asList(1, 1)));
        } finally {
            // Runs even when an assertion fails; a delay of 0 stops the server at once.
            bad.stop(0);
        }
    }

    /** Opens an order list, waits for the server's two orders, filters and taps the one row. */
    private void orders(Class<? extends Activity> cls, String[] queries, String party,
                        Class<?> target, String extra, long id) {
        Activity a = Robolectric.buildActivity(cls).setup().get();
        ViewGroup list = a.findViewById(R.id.recyclerView);
        // Rows exist only after layout, so the count is polled until both orders have arrived.
        TestSupport.waitUntil(() -> rows(list) == 2);
        for (String q : queries) {
            ((EditText) a.findViewById(R.id.search_wine)).setText(q);
            // The query serves as the assertion message, naming the filter that failed.
            assertEquals(q, 1, rows(list));
            assertEquals(party, rowText(list, 0, R.id.barcode_text));
        }
        list.getChildAt(0).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(target.getName(), i.getComponent().getClassName());
        // The tapped order's id arrives under the given extra key.
        assertEquals(id, i.getLongExtra(extra, 0L));
    }

    /** Logs in as S001 on the login screen and starts the main screen it opens. */
    private MainActivity login() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edtTxt_staffNo)).setText(" S001 ");
        ((EditText) a.findViewById(R.id.edtTxt_staffPwd)).setText("1234");
        // The staff number is padded with spaces, and login must still succeed.
        a.findViewById(R.id.btn_login).performClick();
        return Robolectric.buildActivity(MainActivity.class, next(a)).setup().get();
    }

    private static Intent next(Activity a) {
        Intent[] i = new Intent[1];
        // A one-element array lets the lambda keep the intent it found. getNextStartedActivity
        // takes the intent off the queue, so each one is read only once.
        TestSupport.waitUntil(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    private void clickForToast(View v, int res) {
        // Reset first, so a toast with the same text from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        v.performClick();
        String want = app.getString(res);
        TestSupport.waitUntil(() -> want.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void confirmLatestDialog() {
        // Idle before the click so the dialog is shown, and after it so the click's work runs.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen's buttons in layout order (the toolbar comes first). */
    private static View button(Activity m, int i) {
        // Index i+1 skips the toolbar, which comes first in the content's root layout.
        return ((ViewGroup) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i + 1);
    }

    /** Lays the list out so that its rows exist, and counts them. */
    private static int rows(ViewGroup list) {
        // Exact bounds of 1000 by 2000 give the rows room; getChildCount then counts only the rows
        // laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getChildCount();
    }

    private static String rowText(ViewGroup list, int row, int id) {
        rows(list);
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the login id and token checked above are read from this file.
        return app.getSharedPreferences("cloudinventory", 0);
    }

    private static void store(Long id, String name, String unit, int quantity) {
        Product p = new Product();
        p.setId(id);
        p.setName(name);
        p.setUnit(unit);
        p.setQuantity(quantity);
        Realm realm = Realm.getDefaultInstance();
        // copyToRealmOrUpdate replaces any product with the same id, so store also overwrites
        // existing rows. The instance is closed after the transaction.
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(p));
        realm.close();
    }
}
