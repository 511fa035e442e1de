/*
 * Robolectric tests that drive the RFID screens end to end: sales, tag search, stocktaking and
 * binding one tag to a product. Each test runs against an ApiStubServer started from an edited
 * copy of the seed. The tags a read round returns are set through the sunmi.rfid.tags system
 * property as code:value pairs, and changing the property between rounds changes what the next
 * round sees. A typical path sets tags, presses startstop, polls the statistics menu title for the
 * total, stops, submits and then checks the server's stock or sold flags. Reads and requests end
 * off the main thread, so the tests poll with waitUntil and settle instead of asserting at once.
 */
package one.widebox.cloudinventory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sunmi.rfid.RFIDManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import apistub.ApiStubServer;
import one.widebox.cloudinventory.activity.InventoryActivity;
import one.widebox.cloudinventory.activity.MainActivity;
import one.widebox.cloudinventory.activity.SalesActivity;
import one.widebox.cloudinventory.activity.SearchActivity;
import one.widebox.cloudinventory.activity.WriteEpcDetailsActivity;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.ProductEPCRequestDto;
import one.widebox.cloudinventory.entities.ProductEPCLocal;
import one.widebox.cloudinventory.internal.MyApplication;
import one.widebox.cloudinventory.internal.PreferencesUtils;

import static one.widebox.cloudinventory.TestSupport.click;
import static one.widebox.cloudinventory.TestSupport.mainWithProducts;
import static one.widebox.cloudinventory.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The RFID jobs: sales, tag search, stocktaking and binding one tag, with the reader stand-in.
 * The seed gets product 4 renamed to "無記錄" and a link D04 to it, the app's unrecorded goods.
 */
@RunWith(RobolectricTestRunner.class)
public class RfidJobsTest {

    /**
     * Shared code prefix: in these tests tag n has the code E followed by n, so tag 3 is E + "3".
     */
    private static final String E = "E28011700000020A1B2C3D0";

    /**
     * Started fresh in setUp and stopped in tearDown, so the stock and sold flags asserted in each
     * test start from the seed.
     */
    private ApiStubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The seed is copied and edited rather than changed in place. Product 牛油曲奇 becomes 無記錄,
        // and a link with id 4, product 4 and code E4 is added right after the entry ending in
        // code E3. The second replace only matches that exact text, and adds nothing if the seed
        // is written another way.
        File seed = File.createTempFile("seed", ".json");
        String json = new String(Files.readAllBytes(Paths.get("stubs/api/seed.json")), StandardCharsets.UTF_8)
                .replace("牛油曲奇", "無記錄").replace(E + "3\"}", E + "3\"}, {\"id\": 4, \"productId\": 4, \"code\": \"" + E + "4\"}");
        Files.write(seed.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The server is started only after this property names the edited copy; tearDown clears
        // it.
        System.setProperty("apistub.seed", seed.getPath());
        server = TestSupport.startApi();
    }

    @After
    public void tearDown() {
        // Disconnecting ends any reading a test left running, so it cannot feed rounds into the
        // next test.
        RFIDManager.getInstance().disconnect();
        System.clearProperty("apistub.seed");
        server.stop();
    }

    @Test
    public void salesCountsEachTagOnceAndSubmitsSold() {
        // Products come from the main screen's update, and tags 1 to 4 link to products 1, 1, 3
        // and 4 (see loadProducts).
        MainActivity main = loadProducts();
        click(main, "銷售");
        Activity a = Robolectric.buildActivity(SalesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = a.findViewById(R.id.tag_real_list_view);
        tags(1, 3, 4);
        a.findViewById(R.id.startstop).performClick();
        // Tags 1, 3 and 4 give three rows but a total of 2. Tag 4 belongs to product 4, 無記錄, which
        // is listed but left out of the total until menu_select.
        waitUntil(() -> "總數：2".equals(total(a)) && list.getAdapter().getCount() == 3);
        // After key code 188 the button reads 搜索 again; after key code 288 the next rounds read
        // the new set, which now includes tag 2.
        key(a, 188);
        assertEquals("搜索", ((TextView) a.findViewById(R.id.startstop)).getText().toString());
        tags(1, 2, 3, 4);
        key(a, 288);
        // Tag 2 is also linked to product 1, so the total rises to 3 while the rows stay at 3 and
        // product 1's count becomes 2.
        waitUntil(() -> "總數：3".equals(total(a)));
        assertEquals("藍色T恤", row(a, R.id.name_text));
        assertEquals("4891234500017", row(a, R.id.sku_text));
        assertEquals("2", row(a, R.id.count_text));
        assertEquals(3, list.getAdapter().getCount());
        // menu_select adds the 無記錄 tag to the total: 3 becomes 4.
        shadowOf(a).clickMenuItem(R.id.menu_select);
        assertEquals("總數：4", total(a));
        // Submitting while reading is refused with a toast.
        a.findViewById(R.id.submitstop).performClick();
        assertEquals("請先停止檢索，再提交售出商品", ShadowToast.getTextOfLatestToast());

        // Row 0 is product 1; tapping it opens SearchActivity with that row's two codes, its name
        // and its SKU as extras.
        list.performItemClick(null, 0, 0);
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(Arrays.asList(E + 1, E + 2), search.getSerializableExtra("epcs"));
        assertEquals("藍色T恤", search.getStringExtra("name"));
        assertEquals("4891234500017", search.getStringExtra("sku"));

        // Stop first, then submit. The total and the rows clear, and all four tags are sold on the
        // server, the 無記錄 one included.
        a.findViewById(R.id.startstop).performClick();
        a.findViewById(R.id.submitstop).performClick();
        waitUntil(() -> "總數：0".equals(total(a)));
        assertEquals(a.getString(R.string.info_oper_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.isSold(E + 1) && server.isSold(E + 2) && server.isSold(E + 3) && server.isSold(E + 4));
        // Product 1 starts at 20 in the seed, and selling its two tags leaves 18.
        assertEquals(18, server.stockOf(1));
        assertTrue(list.getAdapter().getCount() < 1);

        // Sold tags read again: the server refuses them with 6001 and the list stays.
        a.findViewById(R.id.startstop).performClick();
        // The property still holds tags 1 to 4, so the next round reads them all again; with
        // menu_select still on, the total is 4.
        waitUntil(() -> "總數：4".equals(total(a)));
        a.findViewById(R.id.startstop).performClick();
        a.findViewById(R.id.submitstop).performClick();
        waitUntil(() -> a.getString(R.string.app_6001).equals(ShadowToast.getTextOfLatestToast()));
        // A refused submit keeps the list, so the total stays at 4.
        assertEquals("總數：4", total(a));
    }

    @Test
    public void emptyProductTableOffersUpdateThenReads() {
        // No products are stored, so opening the sales screen shows the empty-table dialog that
        // updateThenStart confirms.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "銷售");
        updateThenStart(Robolectric.buildActivity(SalesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());

        // Emptied again so that the stocktaking screen offers the same dialog.
        DaoManager.getProductHelper().deleteAll();
        updateThenStart(Robolectric.buildActivity(InventoryActivity.class).setup().get());

        // A failed update is reported and reading can start all the same.
        System.setProperty("cloudinventory.api", "http://127.0.0.1:1");
        Activity a = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "操作失敗".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.startstop).performClick();
        // Reading starts even though the update failed, and the second click stops it.
        assertEquals("停止", ((TextView) a.findViewById(R.id.startstop)).getText().toString());
        a.findViewById(R.id.startstop).performClick();
    }

    @Test
    public void searchOpenedWhileReadingWaitsForARow() {
        // Every media source gets a 1000 ms duration, so ShadowMediaPlayer can prepare and play
        // the beep.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity main = loadProducts();
        click(main, "銷售");
        ActivityController<SalesActivity> sales = Robolectric.buildActivity(SalesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        tags(1, 2);
        sales.get().findViewById(R.id.startstop).performClick();
        waitUntil(() -> "總數：2".equals(total(sales.get())));
        ((ListView) sales.get().findViewById(R.id.tag_real_list_view)).performItemClick(null, 0, 0);
        // Pausing the sales screen leaves it the way it is when the search screen covers it, with
        // its reading still on.
        sales.pause();
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, shadowOf(sales.get()).getNextStartedActivity())
                .setup().get();
        assertEquals("4891234500017 搜索", s.getSupportActionBar().getTitle().toString());
        // mediaPlayer is a private field, read by reflection to see whether the beep plays.
        MediaPlayer beep = ReflectionHelpers.getField(s, "mediaPlayer");
        // The sales screen is still reading: its next round reports to the search screen.
        sales.get().startInventory();
        settle();
        // Rounds of the sales reading make no beep on their own: the search screen waits until one
        // of its rows is started.
        assertFalse(beep.isPlaying());
        View row = ((ListView) s.findViewById(R.id.search_list_view)).getChildAt(0).findViewById(R.id.status_text);
        row.performClick();
        // Once the row's status view is tapped, the next read rounds make it beep.
        waitUntil(beep::isPlaying);
        // A second tap stops that row's search.
        row.performClick();
    }

    @Test
    public void inventoryCountsFiltersAndOpensSearch() {
        loadProducts();
        Activity a = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        // With products already stored, the screen asks whether to update stock, and the negative
        // button skips the update.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否確認更新商品庫存?", title(dialog));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal run before reading starts.
        shadowOf(Looper.getMainLooper()).idle();
        tags(1, 3, 4);
        a.findViewById(R.id.startstop).performClick();
        waitUntil(() -> "總數：2".equals(total(a)));
        a.findViewById(R.id.submitstop).performClick();
        // Stocktaking refuses to submit while reading, just as sales does.
        assertEquals("請先停止盤點，再提交盤點", ShadowToast.getTextOfLatestToast());
        key(a, 188);
        tags(1, 2, 3, 4);
        key(a, 288);
        waitUntil(() -> "總數：3".equals(total(a)));
        assertEquals("藍色T恤", row(a, R.id.name_text));
        // Product 1 now has tags 1 and 2, so its row shows 2 with its unit.
        assertEquals("2（件）", row(a, R.id.count_text));

        shadowOf(a).clickMenuItem(R.id.menu_select);
        assertEquals("總數：4", total(a));
        // menu_select is kept in preferences: preferences_menuStatus turns false, and it is read
        // here with true as the default so a missing key would fail.
        assertFalse(PreferencesUtils.getBoolean(MyApplication.getContext(), "preferences_menuStatus", true));
        ((ListView) a.findViewById(R.id.tag_real_list_view)).performItemClick(null, 0, 0);
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(Arrays.asList(E + 1, E + 2), search.getSerializableExtra("epcs"));
        assertEquals("藍色T恤", search.getStringExtra("name"));
        assertEquals("4891234500017", search.getStringExtra("sku"));
        // Stops the reading left running.
        a.findViewById(R.id.startstop).performClick();
    }

    @Test
    public void inventorySubmitSetsEachProductToItsTagCount() {
        // Tags 3, 5 and 6 link to products 3, 2 and 3, so the submit sets product 2 to 1 and
        // product 3 to 2.
        Dialog progress = submitInventory(3, 5, 6);
        waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertEquals(1, server.stockOf(2));
        assertEquals(2, server.stockOf(3));
        // Products with no tag read keep their seed stock of 20 and 30.
        assertEquals(20, server.stockOf(1));
        assertEquals(30, server.stockOf(4));
    }

    @Test
    public void inventorySubmitWithAnUnknownTagFailsAndChangesNothing() {
        // Tag 9 has no link, so the whole submit fails: products 2 and 3 keep their seed stock of
        // 15 and 8 instead of becoming 1 and 2.
        Dialog progress = submitInventory(3, 5, 6, 9);
        waitUntil(() -> "操作失敗".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertEquals(15, server.stockOf(2));
        assertEquals(8, server.stockOf(3));
    }

    @Test
    public void searchSetsVolumeByRssiAndBeeps() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Row 0 searches for tag 1 and row 1 for tag 3.
        Intent intent = new Intent().putExtra("epcs", new ArrayList<>(Arrays.asList(E + 1, E + 3)))
                .putExtra("name", "藍色T恤").putExtra("sku", "4891234500017");
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        Activity a = c.get();
        AudioManager am = a.getSystemService(AudioManager.class);
        MediaPlayer beep = ReflectionHelpers.getField(a, "mediaPlayer");
        ListView list = a.findViewById(R.id.search_list_view);
        TextView button = list.getChildAt(1).findViewById(R.id.status_text);
        assertEquals("搜索", button.getText().toString());
        // Tag 3 reads 40 and tag 1 reads 70. Only row 1's code drives the volume, which goes to 3,
        // not 7.
        System.setProperty("sunmi.rfid.tags", E + "3:40," + E + "1:70");
        button.performClick();
        waitUntil(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == 3 && beep.isPlaying());
        // The row's view is fetched again after the click, and its label now reads 停止.
        button = list.getChildAt(1).findViewById(R.id.status_text);
        assertEquals("停止", button.getText().toString());
        // Each change in tag 3's value moves the music volume: 50 gives 5, 70 gives 7, 60 gives 5
        // and 45 gives 3.
        System.setProperty("sunmi.rfid.tags", E + "3:50");
        waitUntil(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == 5);
        System.setProperty("sunmi.rfid.tags", E + "3:70");
        waitUntil(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == 7);
        System.setProperty("sunmi.rfid.tags", E + "3:60");
        waitUntil(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == 5);
        System.setProperty("sunmi.rfid.tags", E + "3:45");
        waitUntil(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == 3);
        // Leaving and coming back: the search goes on.
        c.pause();
        settle();
        System.setProperty("sunmi.rfid.tags", E + "3:70");
        // After resume the search reads again without a new tap, and a value of 70 brings the
        // volume back to 7.
        c.resume();
        waitUntil(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == 7);
        System.setProperty("sunmi.rfid.tags", E + "3:45");
        waitUntil(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == 3);
        // This tap stops the search. The label returns to 搜索, and a later value of 70 leaves the
        // volume at 3.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("搜索", ((TextView) list.getChildAt(1).findViewById(R.id.status_text)).getText().toString());
        System.setProperty("sunmi.rfid.tags", E + "3:70");
        settle();
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void bindOneTagSavesTheNextLocalLink() {
        // Binds tags to product 3, which the screen gets as its id, SKU and name extras.
        Intent intent = new Intent().putExtra("sku", "4891234500031").putExtra("name", "綠茶禮盒").putExtra("id", 3L);
        Activity a = Robolectric.buildActivity(WriteEpcDetailsActivity.class, intent).setup().get();
        View search = a.findViewById(R.id.button_search_epc);
        search.performClick();
        // No tags are set at first, so the search reports a count of 0.
        waitUntil(() -> "檢索標籤數量：0，請重新檢索。".equals(ShadowToast.getTextOfLatestToast()));
        tags(5, 6);
        search.performClick();
        // Two tags in range are too many, and no local link is saved.
        waitUntil(() -> "檢索標籤數量過多，請重新檢索。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, (int) DaoManager.getProductEPCLocalHelper().count());
        tags(5);
        search.performClick();
        // Exactly one tag in range binds it.
        waitUntil(() -> "設置完成，請繼續新增商品。".equals(ShadowToast.getTextOfLatestToast()));
        tags(6);
        search.performClick();
        // A second single-tag search saves a second link. The newest link gets id 2, product 3 and
        // code E6, and the code is also shown in new_epc.
        waitUntil(() -> DaoManager.getProductEPCLocalHelper().count() == 2);
        ProductEPCLocal last = DaoManager.getProductEPCLocalHelper().findLast();
        assertEquals(2L, (long) last.getId());
        assertEquals(3L, (long) last.getProductId());
        assertEquals(E + 6, last.getCode());
        assertEquals(E + 6, ((TextView) a.findViewById(R.id.new_epc)).getText().toString());
    }

    /** Products through the main screen's update, links as the EPC upload stores them. */
    private MainActivity loadProducts() {
        MainActivity main = mainWithProducts();
        // Link i+1 gets the code E plus i+1 and the product products[i]: tags 1 and 2 both go to
        // product 1, tag 3 to product 3 and tag 4 to product 4.
        long[] products = {1, 1, 3, 4};
        for (int i = 0; i < 4; i++) {
            DaoManager.getProductEPCHelper().saveOrUpdate(new ProductEPCRequestDto(i + 1L, products[i], E + (i + 1)), null);
        }
        return main;
    }

    /** Stocktaking with links D05 (白色襯衫) and D06 (綠茶禮盒) too: reads, stops and submits. */
    private Dialog submitInventory(int... ids) {
        loadProducts();
        DaoManager.getProductEPCHelper().saveOrUpdate(new ProductEPCRequestDto(5L, 2L, E + 5), null);
        DaoManager.getProductEPCHelper().saveOrUpdate(new ProductEPCRequestDto(6L, 3L, E + 6), null);
        Activity a = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tags(ids);
        a.findViewById(R.id.startstop).performClick();
        // Every given tag is counted, linked or not, so the total equals the number of ids; with
        // tag 9 included it is 4.
        waitUntil(() -> ("總數：" + ids.length).equals(total(a)));
        a.findViewById(R.id.startstop).performClick();
        // Cleared so that callers wait for the submit's own toast.
        ShadowToast.reset();
        a.findViewById(R.id.submitstop).performClick();
        // The progress dialog is returned so callers can check that the end of the submit
        // dismisses it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        return progress;
    }

    /** Confirms the empty-table update dialog; once the products are stored, start reads. */
    private static void updateThenStart(Activity a) {
        ShadowToast.reset();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("商品庫存為空請更新商品庫存?", title(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> DaoManager.getProductHelper().listAllProduct().size() == 4
                && a.getString(R.string.info_oper_success).equals(ShadowToast.getTextOfLatestToast()));
        TextView start = a.findViewById(R.id.startstop);
        start.performClick();
        assertEquals("停止", start.getText().toString());
        start.performClick();
    }

    /** Lets the reader rounds in flight end and their callbacks run. */
    private static void settle() {
        // Ten rounds of idle plus a 20 ms sleep, about 200 ms in all. Callbacks that reader
        // threads post during a sleep run in the next idle.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }

    private static String title(AlertDialog dialog) {
        // The dialog's title view carries the appcompat alertTitle id.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void tags(int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // Every tag gets the same value 60 and a trailing comma. Setting the property replaces
            // the whole previous set.
            b.append(E).append(id).append(":60,");
        }
        System.setProperty("sunmi.rfid.tags", b.toString());
    }

    private static void key(Activity a, int code) {
        // Both the down and the up event are sent, so handlers that act on either one see the key.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static String total(Activity a) {
        // The total is the title of the statistics menu item; this returns null until the options
        // menu exists.
        android.view.MenuItem item = shadowOf(a).getOptionsMenu() == null ? null
                : shadowOf(a).getOptionsMenu().findItem(R.id.menu_statistics);
        return item == null ? null : item.getTitle().toString();
    }

    private static String row(Activity a, int id) {
        // Reads the view from the first row of the tag list.
        return TestSupport.rowText(a.findViewById(R.id.tag_real_list_view), id);
    }
}
