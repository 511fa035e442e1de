/*
 * Stores sale orders from the server in the local Realm database and reads them back as detached
 * lists. saveOrUpdate calls deleteAll for SaleOrder, then writes each DTO in one transaction and
 * signals the Handler when done. The two list methods open the default Realm, query it, copy the
 * results out and close the instance before returning.
 */
package one.widebox.cloudinventory.db;

import android.os.Handler;
import android.os.Message;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import one.widebox.cloudinventory.dtos.SaleOrderResponseDto;
import one.widebox.cloudinventory.entities.SaleOrder;

public class SaleOrderHelper extends BaseDBHelper {
    public void saveOrUpdate(final SaleOrderResponseDto[] dtos, Handler handler) {
        deleteAll(SaleOrder.class);
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(transactionRealm -> {
            for (SaleOrderResponseDto dto : dtos) {
                // A result whose id is null is treated as a missing order, so a new object
                // carrying the DTO's id takes its place.
                SaleOrder saleOrder = findById(dto.getSaleOrderId());
                if (saleOrder.getId() == null) {
                    saleOrder = new SaleOrder();
                    saleOrder.setId(dto.getSaleOrderId());
                }
                saleOrder.setCustomer(dto.getCustomer());
                saleOrder.setNo(dto.getNo());
                saleOrder.setRemark(dto.getRemark());
                // Insert-or-update by primary key, so two DTOs with the same id leave only the
                // later one's values.
                transactionRealm.copyToRealmOrUpdate(saleOrder);
            }
        });
        // executeTransaction runs synchronously, so the writes are already committed when the
        // handler message below is sent.
        realm.close();
        if (handler != null) {
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    public SaleOrder findById(Long id) {
        return findById(SaleOrder.class, id);
    }

    public List<SaleOrder> listAllSaleOrder() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<SaleOrder> all = realm.where(SaleOrder.class).findAll();
        // copyFromRealm returns unmanaged copies, which stay readable after the instance is closed
        // on the next line.
        List<SaleOrder> list = realm.copyFromRealm(all);
        realm.close();
        return list;
    }

    public List<SaleOrder> listSaleOrderLike(String keyword) {
        Realm realm = Realm.getDefaultInstance();
        // Matches an order if no, customer or remark contains the keyword anywhere, ignoring case.
        // For example, keyword "ab" becomes the pattern "*ab*", which matches a no of "XAB-01". A
        // null keyword becomes "*null*" through string concatenation.
        RealmResults<SaleOrder> all = realm.where(SaleOrder.class)
            .like("no", "*" + keyword + "*", Case.INSENSITIVE)
            .or()
            .like("customer", "*" + keyword + "*", Case.INSENSITIVE)
            .or()
            .like("remark", "*" + keyword + "*", Case.INSENSITIVE)
            .findAll();
        List<SaleOrder> list = realm.copyFromRealm(all);
        realm.close();
        return list;
    }
}
