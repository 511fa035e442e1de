/*
 * Keeps ProductEPCLocal rows, which the caller saves whole rather than converting them from a dto.
 * It upserts single rows, fetches the row with the highest id, lists or counts all rows and clears
 * the table, with each call opening and closing its own Realm instance.
 */
package one.widebox.cloudinventory.db;

import android.os.Handler;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import one.widebox.cloudinventory.entities.ProductEPCLocal;

public class ProductEPCLocalHelper extends BaseDBHelper {
    public void saveOrUpdateProductEPCLocal(ProductEPCLocal productEPCLocal, Handler handler) {
        saveOrUpdate(productEPCLocal, handler);
    }

    /**
     * "Last" means the highest id, found by sorting on id in descending order; null when there is
     * no row.
     */
    public ProductEPCLocal findLast() {
        Realm realm = Realm.getDefaultInstance();
        ProductEPCLocal productEPCLocal = realm.where(ProductEPCLocal.class).sort("id", Sort.DESCENDING).findFirst();
        // Unlike the BaseDBHelper lookups, a miss returns null here, so callers must check for it.
        ProductEPCLocal result = productEPCLocal == null ? null : realm.copyFromRealm(productEPCLocal);
        realm.close();
        return result;
    }

    public List<ProductEPCLocal> listAllProductEPCLocal() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<ProductEPCLocal> all = realm.where(ProductEPCLocal.class).findAll();
        List<ProductEPCLocal> result = realm.copyFromRealm(all);
        realm.close();
        return result;
    }

    /**
     * Returns true whenever the delete completes; a failing transaction throws instead of
     * returning false.
     */
    public boolean deleteAllProductEPCLocal() {
        deleteAll(ProductEPCLocal.class);
        return true;
    }

    /**
     * Narrows the count from long to int, as ProductEPCHelper.count does.
     */
    public Integer count() {
        Realm realm = Realm.getDefaultInstance();
        Long number = realm.where(ProductEPCLocal.class).count();
        realm.close();
        return number.intValue();
    }
}
