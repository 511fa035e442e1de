/*
 * Drives the three camera scanning screens under Robolectric against ApiStubServer and checks both
 * the screens and the server's stock. Each test opens MainActivity with products, builds the next
 * screen from the intent it fired, feeds the camera EAN-13 preview frames through scan, answers
 * the quantity and submit dialogs, and waits for toasts. Helpers find list rows by the joined text
 * of their TextViews, so rows are matched by visible content rather than by position. setUp calls
 * TestSupport.reset and starts the server; tearDown closes the camera driver and stops the server.
 */
package one.widebox.cloudinventory;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistub.ApiStubServer;
import one.widebox.cloudinventory.activity.Inventory2Activity;
import one.widebox.cloudinventory.activity.MainActivity;
import one.widebox.cloudinventory.activity.StockInActivity;
import one.widebox.cloudinventory.activity.StockOutActivity;
import one.widebox.cloudinventory.activity.StockPurchaseOrderActivity;
import one.widebox.cloudinventory.activity.StockSaleOrderActivity;
import one.widebox.cloudinventory.components.AppManager;
import one.widebox.cloudinventory.components.camera.CameraManager;

import static one.widebox.cloudinventory.TestSupport.click;
import static one.widebox.cloudinventory.TestSupport.mainWithProducts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera barcode jobs: stock in against a purchase order, stock out against a sale order and
 * camera stocktaking, with decodable EAN-13 preview frames shown to the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    /**
     * EAN13Writer refuses a 13-digit code whose last digit does not check, so every code passed to
     * scan must be a valid EAN-13.
     */
    private static final String TSHIRT = "4891234500017";
    private static final String GREEN_TEA = "4891234500031";

    private ApiStubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startApi();
        // Robolectric's MediaPlayer needs media info for any source it is given; this answers
        // every source with 1000 ms and no preparation delay, so any player the screens create can
        // prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Clears toasts left by earlier work so toast() sees only this test's messages.
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        // CameraManager is reached through a static get(), so its camera outlives the activity;
        // closing it here keeps one test's camera from reaching the next.
        if (CameraManager.get() != null) {
            CameraManager.get().closeDriver();
        }
        server.stop();
    }

    @Test
    public void stockInReceivesOrderLinesAndRaisesServerStock() throws Exception {
        MainActivity main = mainWithProducts();
        main.findViewById(R.id.btn_open_stock_in).performClick();
        StockPurchaseOrderActivity orders = next(main, StockPurchaseOrderActivity.class);
        // The order list loads from the server on OkHttp threads, so the test waits for its two
        // rows instead of checking at once.
        TestSupport.waitUntil(() -> rows(orders).size() == 2);
        row(orders, "PO0001").performClick();
        StockInActivity in = next(orders, StockInActivity.class);
        assertEquals(2, rows(in).size());
        // Row text joins each TextView with "|", so this checks the product, barcode, expected 10
        // and received 0 fields in their order.
        assertTrue(text(row(in, "藍色T恤")).contains("商品：藍色T恤件|條碼：" + TSHIRT + "|預計進倉數量：10 (件)|進倉數量：0 (件)|"));
        assertTrue(text(row(in, "綠茶禮盒")).contains("商品：綠茶禮盒盒（贈品）|"));
        // Robolectric has no real surface, so the test calls surfaceCreated itself to open the
        // camera and start preview callbacks.
        in.surfaceCreated(in.surfaceView.getHolder());

        // Submitting before any scan is refused with the empty-list toast.
        in.findViewById(R.id.btn_createStock).performClick();
        toast(in.getString(R.string.stock_in_data_null));
        // Two refused codes come before the real one: the first is not a stocked product, the
        // second is stocked but not on this order, and each gets its own toast.
        scan("4719512002070");
        toast("庫存無該商品。");
        scan("4891234500024");
        toast("進貨單無該商品。");

        scan(TSHIRT);
        AlertDialog qty = dialog();
        // 11 is above the line's expected 10, so it is refused and the dialog stays open; a blank
        // entry is refused as well.
        enter(qty, "11");
        toast("進倉數量不能超出預計進倉數量");
        assertTrue(qty.isShowing());
        enter(qty, " ");
        toast("請填寫單件成本");
        assertTrue(qty.isShowing());
        // 10 equals the expected quantity, so it is accepted, the dialog closes and the row's
        // received field goes from 0 to 10.
        enter(qty, "10");
        assertFalse(qty.isShowing());
        assertTrue(text(row(in, "藍色T恤")).contains("|進倉數量：10 (件)|"));
        // Proves that an offline submit leaves the screen and its scanning working before the real
        // submit.
        offlineSubmitThenScan(in, TSHIRT);

        in.findViewById(R.id.btn_createStock).performClick();
        AlertDialog confirm = dialog();
        // The confirm dialog totals the received quantities: just the T-shirt line's 10, since the
        // gift line was never scanned.
        assertEquals("總數量：10", message(confirm));
        submit(confirm, "第一批");
        toast(in.getString(R.string.info_oper_success));
        // A successful stock-in finishes both StockInActivity and the order list, returning to
        // MainActivity.
        assertSame(main, AppManager.getAppManager().currentActivity());
        assertTrue(in.isFinishing() && orders.isFinishing());
        // The 10 received bring product 1 to 30, product 3 on the unscanned gift line keeps 8, and
        // the order is closed.
        assertEquals(30, server.stockOf(1));
        assertEquals(8, server.stockOf(3));
        assertFalse(server.isPurchaseOrderOpen(101));

        // Sending the same lines again meets the closed order.
        in.findViewById(R.id.btn_createStock).performClick();
        submit(dialog(), "");
        // The refusal shows the app_7001 string and product 1 stays at 30, so nothing is received
        // twice.
        toast(in.getString(R.string.app_7001));
        assertEquals(30, server.stockOf(1));
    }

    @Test
    public void stockOutShipsSaleOrderAndLowersServerStock() throws Exception {
        MainActivity main = mainWithProducts();
        main.findViewById(R.id.btn_open_stock_out).performClick();
        StockSaleOrderActivity orders = next(main, StockSaleOrderActivity.class);
        TestSupport.waitUntil(() -> rows(orders).size() == 2);
        row(orders, "SO0001").performClick();
        StockOutActivity out = next(orders, StockOutActivity.class);
        assertEquals(2, rows(out).size());
        out.surfaceCreated(out.surfaceView.getHolder());

        // 7 is refused and 6 accepted, so this line allows at most 6.
        scan("4891234500048");
        AlertDialog qty = dialog();
        enter(qty, "7");
        toast("輸入數量不能超過數量");
        assertTrue(qty.isShowing());
        enter(qty, "6");
        assertFalse(qty.isShowing());
        assertTrue(text(row(out, "牛油曲奇")).contains("|點貨數量：6（盒）|"));
        offlineSubmitThenScan(out, "4891234500048");

        out.findViewById(R.id.btn_createStock).performClick();
        AlertDialog confirm = dialog();
        assertEquals("總數量：6", message(confirm));
        submit(confirm, "");
        toast(out.getString(R.string.info_oper_success));
        assertSame(main, AppManager.getAppManager().currentActivity());
        // Shipping 6 brings product 4 to 24, product 1, not shipped here, stays at 20, and the
        // order is closed.
        assertEquals(24, server.stockOf(4));
        assertEquals(20, server.stockOf(1));
        assertFalse(server.isSaleOrderOpen(201));

        out.findViewById(R.id.btn_createStock).performClick();
        submit(dialog(), "");
        // Resending meets the closed order: the app_6001 string is shown and product 4 stays at
        // 24.
        toast(out.getString(R.string.app_6001));
        assertEquals(24, server.stockOf(4));
    }

    @Test
    public void cameraStocktakingSetsServerStockToCounts() throws Exception {
        MainActivity main = mainWithProducts();
        // The stocktaking screen is opened by its label text through TestSupport.click rather than
        // by a view id.
        click(main, "盤點");
        Inventory2Activity inv = next(main, Inventory2Activity.class);
        // Submitting an empty count only shows a prompt, which the positive button dismisses.
        inv.findViewById(R.id.btn_createStock).performClick();
        AlertDialog prompt = dialog();
        assertEquals("請盤點後再提交", message(prompt));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        // This screen's preview surface is the scanner_view SurfaceView, not a surfaceView field.
        inv.surfaceCreated(((SurfaceView) inv.findViewById(R.id.scanner_view)).getHolder());

        scan(TSHIRT);
        enter(dialog(), "18");
        scan(GREEN_TEA);
        enter(dialog(), "5");
        // Scanning TSHIRT again replaces its count: 17 overrides 18, and the list keeps two rows,
        // not three.
        scan(TSHIRT);
        enter(dialog(), "17");
        assertEquals(2, rows(inv).size());
        assertTrue(text(row(inv, "藍色T恤")).contains("|盤點數量：17|"));

        // A long press asks to delete the row; confirming leaves only the TSHIRT row.
        row(inv, "綠茶禮盒").performLongClick();
        AlertDialog delete = dialog();
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(inv).size());
        assertTrue(text(rows(inv).get(0)).contains("藍色T恤"));

        // An unreachable server is reported, and the list can be sent again.
        System.setProperty("cloudinventory.api", "http://127.0.0.1:1");
        // OkHttpServices reads the property per request, so this submit goes to the unreachable
        // origin and fails with the resubmit toast.
        inv.findViewById(R.id.btn_createStock).performClick();
        submit(dialog(), "");
        toast("操作失敗，請重新提交。");
        // Restoring the origin lets the same list be sent again, showing that the failure cleared
        // nothing.
        System.setProperty("cloudinventory.api", server.getOrigin());
        inv.findViewById(R.id.btn_createStock).performClick();
        AlertDialog confirm = dialog();
        // The total is 17: the green tea row was deleted, so only TSHIRT's last count is summed.
        assertEquals("總數量：17", message(confirm));
        submit(confirm, "六月盤點");
        toast("提交成功");
        assertSame(main, AppManager.getAppManager().currentActivity());
        // Stocktaking sets stock to the count instead of adding: product 1 becomes 17, and product
        // 3, removed from the list, keeps 8.
        assertEquals(17, server.stockOf(1));
        assertEquals(8, server.stockOf(3));
        assertEquals("六月盤點", server.lastStocktakingRemark());
    }

    /** Builds the activity that the given one started, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent the activity fired, so the built activity gets
        // the same extras a real start would carry.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume and makes the activity visible, so its views and
        // list can be measured.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lays out the screen's list and returns its row views. */
    private static List<View> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // RecyclerView creates row views only during layout, so this 480 by 4000 pixel pass makes
        // the few rows of these lists exist as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static View row(Activity activity, String part) {
        for (View row : rows(activity)) {
            if (text(row).contains(part)) {
                return row;
            }
        }
        // Failing here names the missing text instead of failing later on a null row.
        throw new AssertionError("no row with " + part);
    }

    /** The texts of a view's TextViews, each followed by "|". */
    private static String text(View view) {
        if (view instanceof TextView) {
            // Each TextView ends with "|", so adjacent fields stay apart and contains checks can
            // include the separators.
            return ((TextView) view).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        // Recurses depth first, so text follows view order; leaves that are not TextViews add
        // nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Lets the 3 s restart of decoding run, then shows the camera a 640x480 NV21 frame of the code. */
    private static void scan(String code) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        BitMatrix m = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 640, 480);
        // NV21 is a 640x480 luminance plane of 307200 bytes followed by a half-size interleaved
        // chroma plane, so 640*480*3/2 = 460800 bytes in all.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // 128 is neutral chroma, leaving the image grey; only the luminance plane written below
        // carries the bars.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Bars become luminance 0 and spaces 255, full contrast for the decoder.
                nv21[y * 640 + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        // CameraManager keeps its Camera in a private field, so reflection reaches it to push the
        // frame through the shadow's preview callback.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    private static void toast(String text) {
        // Polls until the latest toast has this text, then resets, so a later toast with equal
        // text is not matched by this one.
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static AlertDialog dialog() {
        // Polls because a dialog may open only after queued or asynchronous work has run.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Types the quantity into the scan dialog and presses its confirm button. */
    private static void enter(AlertDialog dialog, String number) {
        ((EditText) dialog.findViewById(R.id.et_input_number)).setText(number);
        // Idling the main looper runs whatever the press posted, such as a toast or the dismissal.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Offline, confirming the submit sends nothing and scanning goes on: the code's dialog opens, then is cancelled. */
    private static void offlineSubmitThenScan(Activity activity, String code) throws Exception {
        // The current network is saved so it can be put back; setting null makes
        // NetUtils.isAvailable report no network.
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_createStock).performClick();
        submit(dialog(), "");
        toast(activity.getString(R.string.general_network_errors));
        shadowOf(cm).setActiveNetworkInfo(network);
        scan(code);
        // The dialog is cancelled, so the quantity entered before stays as it was for the real
        // submit.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the remark into the submit dialog and confirms it. */
    private static void submit(AlertDialog dialog, String remark) {
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(remark);
        // An empty remark is accepted; the tests send both empty and filled remarks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
