/*
 * Replaces the stored sale items with the server's list and lists them per sale order.
 * saveOrUpdate empties the SaleItem table in one transaction, then writes one SaleItem per
 * SaleItemResponseDto in a second transaction, copying the order, product and purchase item
 * references along with quantity and sequence, and notifies the handler.
 */
package one.widebox.cloudinventory.db;

import android.os.Handler;
import android.os.Message;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import one.widebox.cloudinventory.dtos.SaleItemResponseDto;
import one.widebox.cloudinventory.entities.SaleItem;

public class SaleItemHelper extends BaseDBHelper {
    public void saveOrUpdate(final SaleItemResponseDto[] dtos, final Handler handler) {
        // Items not in dtos are removed. Because the clear commits on its own, a failed insert
        // leaves the table empty.
        deleteAll(SaleItem.class);
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction((Realm transactionRealm) -> {
            for (SaleItemResponseDto dto : dtos) {
                // Unlike the purchase helpers, this takes its key from dto.getId(). After the
                // clear, a row is found only for an id that repeated earlier in dtos, and the
                // later dto wins.
                SaleItem saleItem = findById(dto.getId());
                if (saleItem.getId() == null) {
                    saleItem = new SaleItem();
                    saleItem.setId(dto.getId());
                }
                saleItem.setProductBarcode(dto.getProductBarcode());
                saleItem.setProductId(dto.getProductId());
                saleItem.setProductName(dto.getProductName());
                saleItem.setPurchaseItemId(dto.getPurchaseItemId());
                saleItem.setQuantity(dto.getQuantity());
                saleItem.setSaleOrderId(dto.getSaleOrderId());
                saleItem.setSequence(dto.getSequence());

                transactionRealm.copyToRealmOrUpdate(saleItem);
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
     * Returns an empty SaleItem with a null id when nothing matches or when id is null.
     */
    public SaleItem findById(Long id) {
        return findById(SaleItem.class, id);
    }

    /**
     * Lists the items of one sale order, not an item by its own id.
     */
    public List<SaleItem> listSaleItemById(Long saleOrderId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<SaleItem> all = realm.where(SaleItem.class).equalTo("saleOrderId", saleOrderId).findAll();
        List<SaleItem> result = realm.copyFromRealm(all);
        realm.close();
        return result;
    }
}
