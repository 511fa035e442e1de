/*
 * Robolectric tests for back handling on the screens, the SQLite schema DatabaseHelper builds, and
 * helpers and list widgets that the tests create by hand. The first two tests press back on
 * ChooseCompanyActivity and LoginActivity and check whether each screen is finishing. The third
 * opens the database, lists its tables and checks the config row and how ids are given out. The
 * last stores one product and one link through DaoManager and reads the widgets' rows. Each test
 * first calls TestSupport.reset().
 */
package one.widebox.cloudinventory;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import one.widebox.cloudinventory.activity.ChooseCompanyActivity;
import one.widebox.cloudinventory.activity.LoginActivity;
import one.widebox.cloudinventory.components.DatabaseHelper;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.ProductEPCRequestDto;
import one.widebox.cloudinventory.dtos.ProductResponseDto;
import one.widebox.cloudinventory.internal.DeviceInfoHelper;
import one.widebox.cloudinventory.internal.JsonHelper;
import one.widebox.cloudinventory.internal.RssiUtils;
import one.widebox.cloudinventory.widget.DetailsList;
import one.widebox.cloudinventory.widget.TagRealManagementList;
import one.widebox.cloudinventory.widget.TagRealSearchList;
import one.widebox.cloudinventory.widget.WriteEpcList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The back keys and the toolbar back through AppManager, the local SQLite schema, and the parts
 * that nothing in the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class HostTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static void back(android.app.Activity activity) {
        // Calls onKeyDown directly with only an ACTION_DOWN event, so the activity's own key
        // override decides, without focus routing or a matching ACTION_UP.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // The company screen is where back means leaving the app, so the two-press rule is checked
        // here.
        ChooseCompanyActivity activity = Robolectric.setupActivity(ChooseCompanyActivity.class);
        String again = activity.getString(R.string.again_to_exit);

        back(activity);
        // The first press only shows the again_to_exit toast, and the activity keeps running.
        assertEquals(again, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // After two seconds the first press is forgotten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Cleared so that the next assertion sees a toast raised by the next press, not the same
        // text left over from the first one.
        ShadowToast.reset();
        back(activity);
        assertEquals(again, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // No looper time passes between this press and the one before, so it falls inside the
        // two-second window and finishes the screen.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyAndToolbarBackFinishTheCurrentScreenOnly() {
        ChooseCompanyActivity first = Robolectric.setupActivity(ChooseCompanyActivity.class);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // On the login screen, back closes that screen alone: the company screen set up before it
        // keeps running, unlike under the exit rule above.
        back(login);
        assertTrue(login.isFinishing());
        assertFalse(first.isFinishing());

        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        // The toolbar's backImage takes the same path as the back key.
        again.findViewById(R.id.backImage).performClick();
        assertTrue(again.isFinishing());
        assertFalse(first.isFinishing());
    }

    @Test
    public void databaseHelperCreatesSixTablesAndTheConfigRow() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Opening the writable database runs the helper's create step on a fresh file.
        SQLiteDatabase db = helper.getWritableDatabase();
        // A raised version drops every table and builds them anew.
        helper.onUpgrade(db, 1, 2);
        List<String> tables = new ArrayList<>();
        // ORDER BY name makes the names come out sorted, which the string compared below depends
        // on. The t_ prefix filter leaves out tables the platform adds, such as android_metadata.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", new String[]{"table"})) {
            while (c.moveToNext()) {
                if (c.getString(0).startsWith("t_")) {
                    tables.add(c.getString(0));
                }
            }
        }
        assertEquals("[t_Company, t_ConfigParam, t_Product, t_ProductEPC, t_ProductEPC_Request, t_User]", tables.toString());
        try (Cursor c = db.rawQuery("SELECT id, lastUpdate FROM t_ConfigParam", null)) {
            // Exactly one config row is expected: id 1 with the default date, and no second row.
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals("2015-04-01 00:00:00", c.getString(1));
            assertFalse(c.moveToNext());
        }
        // The request table has no AUTOINCREMENT: a freed id is given again.
        db.execSQL("INSERT INTO t_ProductEPC_Request (productId, code) VALUES (?, ?)", new Object[]{1, "A"});
        db.execSQL("DELETE FROM t_ProductEPC_Request WHERE code = ?", new Object[]{"A"});
        db.execSQL("INSERT INTO t_ProductEPC_Request (productId, code) VALUES (?, ?)", new Object[]{1, "B"});
        // Without AUTOINCREMENT, SQLite gives a new row max(rowid)+1. Once A is deleted the table
        // is empty, so B gets id 1, the same id A had.
        try (Cursor c = db.rawQuery("SELECT id FROM t_ProductEPC_Request", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
        db.close();
    }

    @Test
    public void partsNothingStartsDoWhatTheirCodeSays() {
        Context app = RuntimeEnvironment.getApplication();
        // RssiUtils is checked at one point only: -75 must give 10.0, within 1e-9.
        assertEquals(10.0, RssiUtils.getDistance(-75), 1e-9);
        assertEquals("1.3", DeviceInfoHelper.getVersionName(app));

        // JsonHelper is fed unquoted keys and single-quoted strings, so it must accept such
        // lenient JSON. This stores product 1 with its barcode and unit.
        DaoManager.getProductHelper().saveOrUpdate(JsonHelper.fromJson(
                "[{productId:1,barcode:'4891234500017',name:'藍色T恤',unit:'件'}]", ProductResponseDto[].class), null);
        // Links code EPC1 to product 1, so the lists below can resolve the tag to that product.
        DaoManager.getProductEPCHelper().saveOrUpdate(new ProductEPCRequestDto(1L, 1L, "EPC1"), null);
        TagRealManagementList list = new TagRealManagementList(app);
        // The same code is refreshed twice and both reads are kept: the data holds two entries,
        // and the single product row shows 2 with its unit.
        list.refreshList("EPC1", true);
        list.refreshList("EPC1", true);
        assertEquals(2, list.getData().size());
        ListView shown = list.findViewById(R.id.tag_real_list_view);
        assertEquals("4891234500017", TestSupport.rowText(shown, R.id.sku_text));
        assertEquals("2（件）", TestSupport.rowText(shown, R.id.count_text));
        // The list taken before dataClear still holds both entries afterwards, while getData and
        // the adapter both drop to zero.
        List<String> before = list.getData();
        list.dataClear();
        assertEquals(0, list.getData().size());
        assertEquals(2, before.size());
        assertEquals(0, shown.getAdapter().getCount());

        DetailsList details = new DetailsList(app);
        details.setCommodityText("藍色T恤");
        // setCommodityText puts the 商品： prefix before the name.
        assertEquals("商品：藍色T恤", ((TextView) details.findViewById(R.id.epc_text)).getText().toString());
        TagRealSearchList search = new TagRealSearchList(app);
        // A single refresh of EPC1 gives a count of 1 on the product row.
        search.refreshList("EPC1", true);
        ListView searchRows = search.findViewById(R.id.tag_real_list_view);
        assertEquals("4891234500017", TestSupport.rowText(searchRows, R.id.sku_text));
        assertEquals("1（件）", TestSupport.rowText(searchRows, R.id.count_text));
        // WriteEpcList is only checked for building its details list view.
        assertNotNull(new WriteEpcList(app).findViewById(R.id.details_list_view));
    }
}
