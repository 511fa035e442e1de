/*
 * Drives the EPC-writing screens under Robolectric against an API server that is started fresh for
 * each test, after the local stores are emptied. Pending tag-to-product links are put straight
 * into the ProductEPCLocal store by saveLocal. The submit menu item or the back-key dialog then
 * uploads them. Each test checks the toast, the synced ProductEPC rows, whether the local rows
 * were emptied or kept, and the server's own link through productOfEpc. The helpers find rows and
 * dialog views by exact text, so the asserted strings must match the screens' texts.
 */
package one.widebox.cloudinventory;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiStubServer;
import one.widebox.cloudinventory.activity.MainActivity;
import one.widebox.cloudinventory.activity.WriteEpcActivity;
import one.widebox.cloudinventory.activity.WriteEpcDetailsActivity;
import one.widebox.cloudinventory.activity.WriteEpcListActivity;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.ProductEPCRequestDto;
import one.widebox.cloudinventory.dtos.ProductResponseDto;
import one.widebox.cloudinventory.entities.ProductEPC;
import one.widebox.cloudinventory.entities.ProductEPCLocal;
import one.widebox.cloudinventory.internal.JsonHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 and 17: binding EPC tags to products and uploading the links. */
@RunWith(RobolectricTestRunner.class)
public class WriteEpcJobsTest {

    /**
     * A code the tests upload as a new link; assertions on the server look it up by this same
     * value.
     */
    private static final String NEW_CODE = "E28011700000020A1B2C3D09";
    private ApiStubServer server;

    @Before
    public void setUp() throws Exception {
        // reset runs before the server starts, so activities, the EventBus default instance and
        // Realm rows left by earlier tests cannot leak into this one.
        TestSupport.reset();
        // startApi sets the system property that carries the server's origin, so each test talks
        // to its own server on a free port.
        server = TestSupport.startApi();
    }

    @After
    public void tearDown() {
        // Stopping the server after each test frees its port for the next test.
        server.stop();
    }

    @Test
    public void writeEpcListAndUploadFromMain() {
        // mainWithProducts has already pressed the update button and waited for the success toast,
        // so the products are stored before WriteEpcActivity opens.
        MainActivity main = TestSupport.mainWithProducts();
        TestSupport.click(main, "寫入EPC");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WriteEpcActivity.class.getName(), next.getComponent().getClassName());

        WriteEpcActivity epc = Robolectric.buildActivity(WriteEpcActivity.class, next).setup().get();
        ListView list = epc.findViewById(R.id.write_epc_list_view);
        // This count depends on the products the server's seed supplies; a change to the seed
        // changes this number.
        assertEquals(4, list.getAdapter().getCount());
        // The row is found by its text, not its position, so list order does not matter; rowOf
        // gives -1 when nothing matches, and getView would then fail.
        int row = rowOf(list, "商品：白色襯衫");
        // Tapping the status text, not the row, is what starts the details screen with the
        // product's name and id as extras.
        list.getAdapter().getView(row, null, list).findViewById(R.id.status_text).performClick();
        Intent details = shadowOf(epc).getNextStartedActivity();
        assertEquals(WriteEpcDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("白色襯衫", details.getStringExtra("name"));
        assertEquals(2L, details.getLongExtra("id", 0));

        // With an empty local store, submit only shows a toast and sends nothing, so no wait is
        // needed here.
        shadowOf(epc).clickMenuItem(R.id.menu_submit);
        assertEquals("無上載內容。", ShadowToast.getTextOfLatestToast());

        // Local row 1 links NEW_CODE to product 2; the upload must turn it into a ProductEPC row
        // and empty the local store.
        saveLocal(1L, 2L, NEW_CODE);
        shadowOf(epc).clickMenuItem(R.id.menu_submit);
        TestSupport.waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        ProductEPC link = DaoManager.getProductEPCHelper().findProductEPCByCode(NEW_CODE);
        // The server gives a new code the highest existing link id plus one, so id 4 holds only
        // while the seed's links end at id 3.
        assertEquals(Long.valueOf(4), link.getId());
        assertEquals(Long.valueOf(2), link.getProductId());
        assertEquals(0, (int) DaoManager.getProductEPCLocalHelper().count());
        // productOfEpc reads the server's state, which shows the link reached the server and not
        // only the local Realm.
        assertEquals(Long.valueOf(2), server.productOfEpc(NEW_CODE));
    }

    @Test
    public void backWithPendingRowsAsksToSubmit() {
        // The pending row is saved before the activity is built, so the back key finds something
        // to submit and raises the dialog.
        saveLocal(1L, 2L, NEW_CODE);
        WriteEpcActivity epc = Robolectric.buildActivity(WriteEpcActivity.class).setup().get();
        // The positive answer uploads the row, and the screen stays open afterwards, which
        // isFinishing checks.
        answerBackDialog(epc, DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Long.valueOf(2), server.productOfEpc(NEW_CODE));
        assertEquals(0, (int) DaoManager.getProductEPCLocalHelper().count());
        assertFalse(epc.isFinishing());

        // A second pending row with another code; the negative answer finishes the screen without
        // uploading, so the row stays in the local store.
        saveLocal(2L, 1L, "E28011700000020A1B2C3D0A");
        answerBackDialog(epc, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(epc.isFinishing());
        assertEquals(1, (int) DaoManager.getProductEPCLocalHelper().count());
    }

    @Test
    public void tagListForProductCode() {
        // The first two products share one barcode and the third has another, so a list for that
        // barcode must not include product 2.
        saveProducts("[{productId:1,barcode:'4891234500017',name:'藍色T恤'},"
                + "{productId:5,barcode:'4891234500017',name:'藍色T恤L'},"
                + "{productId:2,barcode:'4891234500024',name:'白色襯衫'}]");
        Intent start = new Intent().putExtra("sku", "4891234500017");
        Activity act = Robolectric.buildActivity(WriteEpcListActivity.class, start).setup().get();
        // Idling the main looper runs work the activity posted during setup before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = act.findViewById(R.id.write_epc_list_view);
        assertEquals(3, list.getAdapter().getCount());
        assertNotNull(find(act.getWindow().getDecorView(), "商品：4891234500017"));
        assertNotNull(find(act.getWindow().getDecorView(), "數量：3"));
        // The last row, index 2, shows no written tag, and tapping its status text passes a
        // new_epc extra to the details screen.
        View last = list.getAdapter().getView(2, null, list);
        assertEquals("未寫入", ((TextView) last.findViewById(R.id.status_text)).getText().toString());
        last.findViewById(R.id.status_text).performClick();
        Intent details = shadowOf(act).getNextStartedActivity();
        assertEquals(WriteEpcDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("123456789", details.getStringExtra("new_epc"));
    }

    @Test
    public void uploadBranches() {
        // Refused: product 99 is unknown to the server (code 6001); nothing is linked.
        saveLocal(1L, 99L, NEW_CODE);
        // The activity is built after the local row is saved, so the submit sees that row.
        WriteEpcActivity epc = Robolectric.buildActivity(WriteEpcActivity.class).setup().get();
        shadowOf(epc).clickMenuItem(R.id.menu_submit);
        // Only the arrival of some toast is awaited here; the refusal's text is not checked.
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // No ProductEPC row locally and no link on the server: the server checks every product
        // before it links any code.
        assertEquals(0, (int) DaoManager.getProductEPCHelper().count());
        assertNull(server.productOfEpc(NEW_CODE));

        // A code already linked (link 1, product 1) is moved to product 2 in place.
        ProductEPCRequestDto known = new ProductEPCRequestDto();
        // Link 1 is stored locally first, so the checks below can tell whether that row was
        // updated or a second row was added.
        known.setProductEPCId(1L);
        known.setProductId(1L);
        known.setCode("E28011700000020A1B2C3D01");
        DaoManager.getProductEPCHelper().saveOrUpdate(known, null);
        saveLocal(1L, 2L, "E28011700000020A1B2C3D01");
        // Clearing toasts stops the wait below from being met by an earlier success toast rather
        // than by this upload's result.
        ShadowToast.reset();
        shadowOf(epc).clickMenuItem(R.id.menu_submit);
        TestSupport.waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // Still one row: for a known code the server returns the existing link id 1, so the local
        // row is updated in place.
        assertEquals(1, (int) DaoManager.getProductEPCHelper().count());
        ProductEPC moved = DaoManager.getProductEPCHelper().findProductEPC(1L);
        assertEquals(Long.valueOf(2), moved.getProductId());
        assertEquals(Long.valueOf(2), server.productOfEpc("E28011700000020A1B2C3D01"));
    }

    @Test
    public void unreachableServerKeepsTheLocalRows() {
        saveLocal(1L, 2L, NEW_CODE);
        WriteEpcActivity epc = Robolectric.buildActivity(WriteEpcActivity.class).setup().get();
        // Stopping the server after setup but before submit makes the upload's connection fail.
        server.stop();
        shadowOf(epc).clickMenuItem(R.id.menu_submit);
        // The progress dialog must show while the request is pending and be dismissed once the
        // failure toast appears.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestSupport.waitUntil(() -> "操作失敗".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        // A failed upload leaves the pending local row in place.
        assertEquals(1, (int) DaoManager.getProductEPCLocalHelper().count());
    }

    /** Presses back and answers the pending-upload dialog with the given button. */
    private static void answerBackDialog(Activity act, int button) {
        // Only onKeyDown is sent, so the dialog must come from the key-down handling.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), "部分標籤已寫入但未提交是否提交?"));
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling runs what the button click posted to the main looper before the caller checks
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void saveLocal(Long id, Long productId, String code) {
        ProductEPCLocal local = new ProductEPCLocal();
        local.setId(id);
        local.setProductId(productId);
        local.setCode(code);
        DaoManager.getProductEPCLocalHelper().saveOrUpdateProductEPCLocal(local, null);
    }

    private static void saveProducts(String json) {
        // The JSON is parsed into response DTOs, as a server reply would be, and then stored as
        // products.
        DaoManager.getProductHelper().saveOrUpdate(JsonHelper.fromJson(json, ProductResponseDto[].class), null);
    }

    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView and searched for an exact text
            // match.
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The first TextView under root showing exactly this text, or null. */
    private static View find(View root, String text) {
        // The whole text must match, so a label with extra spaces or another prefix is not found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth-first: children are searched in order and the first match wins.
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
