/*
 * Replaces the stored purchase items with a fresh server list and serves lookups per order.
 * saveOrUpdate first empties the PurchaseItem table in one transaction, then copies each
 * PurchaseItemResponseDto into a PurchaseItem in a second transaction, and finally notifies the
 * handler. Reads return detached copies, or an empty PurchaseItem when findOne or
 * findPurchaseItemById finds nothing.
 */
package one.widebox.cloudinventory.db;

import android.os.Handler;
import android.os.Message;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import one.widebox.cloudinventory.dtos.PurchaseItemResponseDto;
import one.widebox.cloudinventory.entities.PurchaseItem;
import one.widebox.cloudinventory.internal.LogUtils;

public class PurchaseItemHelper extends BaseDBHelper {
    public void saveOrUpdate(final PurchaseItemResponseDto[] dtos, final Handler handler) {
        // Clearing first makes the stored set exactly the given dtos, so items missing from the
        // response are removed. The clear and the insert are separate transactions, so if the
        // insert fails the table stays empty.
        deleteAll(PurchaseItem.class);
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction((Realm transactionRealm) -> {
            for (PurchaseItemResponseDto dto : dtos) {
                // With the table already emptied, this lookup finds a row only when an id repeats
                // within dtos, because it sees this transaction's earlier writes; the later dto
                // then overwrites the earlier one.
                PurchaseItem purchaseItem = findPurchaseItemById(dto.getPurchaseItemId());
                if (purchaseItem.getId() == null) {
                    purchaseItem = new PurchaseItem();
                    purchaseItem.setId(dto.getPurchaseItemId());
                }
                purchaseItem.setPurchaseOrderId(dto.getPurchaseOrderId());
                purchaseItem.setSequence(dto.getSequence());
                purchaseItem.setProductId(dto.getProductId());
                purchaseItem.setProductBarcode(dto.getProductBarcode());
                purchaseItem.setProductName(dto.getProductName());
                purchaseItem.setQuantity(dto.getQuantity());
                purchaseItem.setGift(dto.getGift());
                transactionRealm.copyToRealmOrUpdate(purchaseItem);
            }
        });
        realm.close();

        if (handler != null) {
            LogUtils.d4k("s3Log-3");
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    public PurchaseItem findPurchaseItemById(Long id) {
        return findById(PurchaseItem.class, id);
    }

    /**
     * Lists the items of one purchase order, not an item by its own id.
     */
    public List<PurchaseItem> listPurchaseItemById(Long purchaseOrderId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PurchaseItem> all = realm.where(PurchaseItem.class).equalTo("purchaseOrderId", purchaseOrderId).findAll();
        List<PurchaseItem> result = realm.copyFromRealm(all);
        realm.close();
        return result;
    }

    /**
     * Matches both the order id and the exact barcode and returns the first such item; an empty
     * PurchaseItem with a null id means none was found.
     */
    public PurchaseItem findOne(Long purchaseOrderId, String productBarcode) {
        Realm realm = Realm.getDefaultInstance();
        PurchaseItem entity = realm.where(PurchaseItem.class).equalTo("purchaseOrderId", purchaseOrderId).equalTo("productBarcode", productBarcode).findFirst();
        PurchaseItem obj = new PurchaseItem();

        if (entity != null) {
            obj = realm.copyFromRealm(entity);
        }
        realm.close();
        return obj;
    }
}
