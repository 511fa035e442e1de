/*
 * Replaces the stored purchase orders with the server's list and offers lookup by id, a full
 * listing and a keyword search. saveOrUpdate empties the table in one transaction, then writes one
 * PurchaseOrder per PurchaseOrderResponseDto in a second transaction, copying supplier, no,
 * supplierNo and remark, and notifies the handler afterwards.
 */
package one.widebox.cloudinventory.db;

import android.os.Handler;
import android.os.Message;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import one.widebox.cloudinventory.dtos.PurchaseOrderResponseDto;
import one.widebox.cloudinventory.entities.PurchaseOrder;

public class PurchaseOrderHelper extends BaseDBHelper {
    public void saveOrUpdate(final PurchaseOrderResponseDto[] dtos, final Handler handler) {
        // Orders absent from dtos disappear. Because the clear has already committed, a failure in
        // the later transaction leaves the table empty.
        deleteAll(PurchaseOrder.class);
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction((Realm transactionRealm) -> {
            for (PurchaseOrderResponseDto dto : dtos) {
                // Calls the one-argument findById below. After the clear, it only finds an id that
                // repeated earlier in dtos, and the later dto overwrites that row.
                PurchaseOrder purchaseOrder = findById(dto.getPurchaseOrderId());
                if (purchaseOrder.getId() == null) {
                    purchaseOrder = new PurchaseOrder();
                    purchaseOrder.setId(dto.getPurchaseOrderId());
                }
                purchaseOrder.setSupplier(dto.getSupplier());
                purchaseOrder.setNo(dto.getNo());
                purchaseOrder.setSupplierNo(dto.getSupplierNo());
                purchaseOrder.setRemark(dto.getRemark());
                transactionRealm.copyToRealmOrUpdate(purchaseOrder);
            }
        });
        realm.close();

        if (handler != null) {
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * Overloads the inherited findById(Class, Long) and returns an empty PurchaseOrder with a null
     * id on a miss or a null id.
     */
    public PurchaseOrder findById(Long id) {
        return findById(PurchaseOrder.class, id);
    }

    public List<PurchaseOrder> listAllPurchaseOrder() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PurchaseOrder> all = realm.where(PurchaseOrder.class).findAll();
        List<PurchaseOrder> result = realm.copyFromRealm(all);
        realm.close();
        return result;
    }

    /**
     * A substring search over no, supplier and remark, ignoring case. The text is wrapped in *
     * wildcards, so any * or ? inside keyword also act as wildcards.
     */
    public List<PurchaseOrder> listPurchaseOrderLike(String keyword) {
        Realm realm = Realm.getDefaultInstance();
        // or() joins the three conditions, so a row matches when any one of the fields contains
        // the keyword. Example: keyword "ab" becomes "*ab*", which matches a no of "PO-AB12". A
        // null keyword is concatenated as the text "null", giving "*null*".
        RealmResults<PurchaseOrder> all = realm.where(PurchaseOrder.class)
                .like("no", "*" + keyword + "*", Case.INSENSITIVE)
                .or()
                .like("supplier", "*" + keyword + "*", Case.INSENSITIVE)
                .or()
                .like("remark", "*" + keyword + "*", Case.INSENSITIVE)
                .findAll();
        List<PurchaseOrder> result = realm.copyFromRealm(all);
        realm.close();
        return result;
    }
}
