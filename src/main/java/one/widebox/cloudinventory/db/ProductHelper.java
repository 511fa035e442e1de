/*
 * Synchronises Product rows with data from the server and answers product lookups. saveOrUpdate
 * merges an array of ProductResponseDto into the existing rows inside one transaction. deleteAll
 * with deletion records removes the listed products and stores the given lastUpdateTime in the
 * ConfigParam row within that same transaction, so the stored sync time moves only together with
 * the deletions. Single lookups return an empty Product on a miss, and the list and count queries
 * use exact matches on barcode or name.
 */
package one.widebox.cloudinventory.db;

import android.os.Handler;
import android.os.Message;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import one.widebox.cloudinventory.dtos.ProductDeleteRecordResponseDto;
import one.widebox.cloudinventory.dtos.ProductResponseDto;
import one.widebox.cloudinventory.entities.ConfigParam;
import one.widebox.cloudinventory.entities.Product;
import one.widebox.cloudinventory.internal.LogUtils;
import one.widebox.cloudinventory.internal.StringHelper;

public class ProductHelper extends BaseDBHelper {

    private void saveOrUpdate(Product product, Handler handler) {
        super.saveOrUpdate(product, handler);
    }

    /**
     * Opens its own instance even when called from inside saveOrUpdate's transaction. On one
     * thread, getDefaultInstance hands back a reference-counted instance, so the close here only
     * drops this call's reference.
     */
    public Product findProduct(Long id) {
        Realm realm = Realm.getDefaultInstance();
        Product entity = realm.where(Product.class)
                .equalTo("id", id)
                .findFirst();
        // Callers test getId() == null on this placeholder to detect a missing product.
        Product obj = new Product();

        if (entity != null) {
            obj = realm.copyFromRealm(entity);
        }
        realm.close();
        return obj;
    }

    public void saveOrUpdate(final ProductResponseDto[] productResponse, final Handler handler) {
        Realm realm = Realm.getDefaultInstance();

        // All dtos are written in one transaction, so the batch is stored completely or not at
        // all; an empty array still reaches the handler.
        realm.executeTransaction((Realm transactionRealm) -> {
            for (ProductResponseDto dto : productResponse) {
                Product product = findProduct(dto.getProductId());
                if (product.getId() == null) {
                    LogUtils.d4k("xxxLog-0");
                    // Replaces the placeholder with a Product carrying the dto's id, so the upsert
                    // inserts a new row.
                    product = new Product();
                    product.setId(dto.getProductId());
                }

                LogUtils.d4k("xxxLog-1" + product.toString());
                LogUtils.d4k("xxxLog-2" + dto.toString());
                product.setBarcode(dto.getBarcode());
                product.setName(dto.getName());
                product.setQuantity(dto.getQuantity());
                product.setUnit(dto.getUnit());

                LogUtils.d4k("xxxLog-4" + product.toString());
                // An existing product is a detached copy of the stored row, so any field not set
                // above keeps its stored value when the upsert overwrites the row.
                transactionRealm.copyToRealmOrUpdate(product);
            }
        });
        realm.close();

        if (handler != null) {
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    public void deleteAll(final ProductDeleteRecordResponseDto[] productDeleteRecordResponse, final String lastUpdateTime, final Handler handler) {
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction((Realm transactionRealm) -> {
            // Ids with no stored product are skipped without error.
            for (ProductDeleteRecordResponseDto dto : productDeleteRecordResponse) {
                final Product entity = realm.where(Product.class).equalTo("id", dto.getProductId()).findFirst();
                if (entity != null) {
                    entity.deleteFromRealm();
                }
            }

            // Written in the same transaction as the deletions, so the sync time and the removals
            // commit together or not at all.
            ConfigParam configParam = new ConfigParam();
            configParam.setId(ConfigParam.DEFAULT_ID);
            configParam.setLastUpdateTime(StringHelper.parseDateLogTime(lastUpdateTime));
            transactionRealm.copyToRealmOrUpdate(configParam);
        });
        realm.close();

        if (handler != null) {
            Message msg = new Message();
            LogUtils.d("doUpdateDateLog5-");
            msg.what = 0;
            // Unlike the other handler messages in these helpers, this one also carries obj = "1".
            msg.obj = "1";
            handler.sendMessage(msg);
        }
    }


    /**
     * Empties the Product table, with the same effect as deleteAllProduct below, which goes
     * through the inherited deleteAll(Class).
     */
    public void deleteAll() {
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction((Realm transactionRealm) -> {
            transactionRealm.where(Product.class).findAll().deleteAllFromRealm();
        });
        realm.close();
    }

    /**
     * Returns the first row with exactly this barcode, or an empty Product when none matches; when
     * several rows share the barcode, only the first found is returned.
     */
    public Product findProductByBarcode(String barcode) {
        Realm realm = Realm.getDefaultInstance();
        Product entity = realm.where(Product.class)
                .equalTo("barcode", barcode)
                .findFirst();
        Product obj = new Product();

        if (entity != null) {
            obj = realm.copyFromRealm(entity);
        }
        realm.close();
        return obj;
    }

    public List<Product> listAllProduct() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Product> all = realm.where(Product.class).findAll();
        List<Product> result = realm.copyFromRealm(all);
        realm.close();
        return result;
    }

    /**
     * The skuCode is matched against the barcode field, so this lists every product whose barcode
     * equals it exactly.
     */
    public List<Product> listProductBySkuCode(String skuCode) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Product> all = realm.where(Product.class)
                .equalTo("barcode", skuCode)
                .findAll();
        List<Product> result = realm.copyFromRealm(all);
        realm.close();
        return result;
    }

    private void lastUpdateTime(String lastUpdateTime) {
    }

    /**
     * Uses an exact, case-sensitive match on name and narrows the long count to int.
     */
    public Integer countByName(String name) {
        Realm realm = Realm.getDefaultInstance();
        Long number = realm.where(Product.class)
                .equalTo("name", name)
                .count();
        realm.close();
        return number.intValue();
    }

    /**
     * Counts on the barcode field, just as listProductBySkuCode lists on it.
     */
    public Integer countBySkuCode(String skuCode) {
        Realm realm = Realm.getDefaultInstance();
        Long number = realm.where(Product.class)
                .equalTo("barcode", skuCode)
                .count();
        realm.close();
        return number.intValue();
    }


    /**
     * Does nothing when the id is absent.
     */
    public void deleteProduct(Long id) {
        delete(Product.class, id);
    }

    public void deleteAllProduct() {
        deleteAll(Product.class);
    }
}
