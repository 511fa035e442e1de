package one.widebox.cloudinventory;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import apistub.ApiStubServer;
import one.widebox.cloudinventory.components.AppManager;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.PurchaseItemResponseDto;
import one.widebox.cloudinventory.dtos.PurchaseOrderResponseDto;
import one.widebox.cloudinventory.dtos.SaleItemResponseDto;
import one.widebox.cloudinventory.dtos.SaleOrderResponseDto;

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
        DaoManager.getProductHelper().deleteAll();
        DaoManager.getProductEPCHelper().deleteAllProduct();
        DaoManager.getProductEPCLocalHelper().deleteAllProduct();
        DaoManager.getPurchaseOrderHelper().saveOrUpdate(new PurchaseOrderResponseDto[0], null);
        DaoManager.getPurchaseItemHelper().saveOrUpdate(new PurchaseItemResponseDto[0], null);
        DaoManager.getSaleOrderHelper().saveOrUpdate(new SaleOrderResponseDto[0], null);
        DaoManager.getSaleItemHelper().saveOrUpdate(new SaleItemResponseDto[0], null);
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
}
