package one.widebox.cloudinventory;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import apistub.ApiStubServer;
import io.realm.Realm;
import io.realm.RealmObject;
import one.widebox.cloudinventory.activity.MainActivity;
import one.widebox.cloudinventory.components.AppManager;
import one.widebox.cloudinventory.entities.Company;
import one.widebox.cloudinventory.entities.ConfigParam;
import one.widebox.cloudinventory.entities.Product;
import one.widebox.cloudinventory.entities.ProductEPC;
import one.widebox.cloudinventory.entities.ProductEPCLocal;
import one.widebox.cloudinventory.entities.PurchaseItem;
import one.widebox.cloudinventory.entities.PurchaseOrder;
import one.widebox.cloudinventory.entities.SaleItem;
import one.widebox.cloudinventory.entities.SaleOrder;
import one.widebox.cloudinventory.entities.User;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test set-up: the API stand-in on a free port, a clean local store and activity stack,
 * and a bounded wait for work that OkHttp or a reader thread hands to the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the API stand-in with its seed and points the app at it. */
    public static ApiStubServer startApi() throws Exception {
        ApiStubServer server = ApiStubServer.start(0);
        System.setProperty("cloudinventory.api", server.getOrigin());
        return server;
    }

    /** Empties what earlier tests left in the process-wide stores. */
    public static void reset() {
        AppManager.getAppManager().AppExit(null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        Realm realm = Realm.getDefaultInstance();
        for (Class<? extends RealmObject> cls : Arrays.asList(Company.class, ConfigParam.class, Product.class,
                ProductEPC.class, ProductEPCLocal.class, PurchaseItem.class, PurchaseOrder.class, SaleItem.class,
                SaleOrder.class, User.class)) {
            realm.executeTransaction(r -> r.where(cls).findAll().deleteAllFromRealm());
        }
        realm.close();
        System.clearProperty("sunmi.rfid.tags");
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in time");
    }

    /** Clicks the first view of the activity that shows the text. */
    public static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The text of one view in a list's first row. */
    public static String rowText(ListView list, int id) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    /** The main screen after its update button has stored the server's products. */
    public static MainActivity mainWithProducts() {
        ShadowToast.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "更新數據");
        waitUntil(() -> main.getString(R.string.info_oper_success).equals(ShadowToast.getTextOfLatestToast()));
        return main;
    }
}
