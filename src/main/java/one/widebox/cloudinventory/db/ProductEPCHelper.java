/*
 * Stores and queries ProductEPC rows, each tying a code to a product id. saveOrUpdate converts a
 * ProductEPCRequestDto by loading the stored row with the same productEPCId (or an empty
 * ProductEPC), filling in the id when the row is new and overwriting productId and code, then
 * upserts it. The other methods look rows up by id, code or product id, count them, or delete one
 * or all of them, each through its own short-lived Realm instance.
 */
package one.widebox.cloudinventory.db;

import android.os.Handler;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import one.widebox.cloudinventory.dtos.ProductEPCRequestDto;
import one.widebox.cloudinventory.entities.ProductEPC;

public class ProductEPCHelper extends BaseDBHelper {
    private ProductEPC convert(ProductEPCRequestDto productEPCRequestDto) {
        ProductEPC productEPC = findById(ProductEPC.class, productEPCRequestDto.getProductEPCId());
        // A null id marks a miss from findById, so only new rows take their id from the request.
        if (productEPC.getId() == null) {
            productEPC.setId(productEPCRequestDto.getProductEPCId());
        }

        productEPC.setProductId(productEPCRequestDto.getProductId());
        productEPC.setCode(productEPCRequestDto.getCode());


        return productEPC;
    }

    public void saveOrUpdate(ProductEPCRequestDto productEPCRequestDto, Handler handler) {
        ProductEPC productEPC = convert(productEPCRequestDto);
        saveOrUpdate(productEPC, handler);
    }

    public ProductEPC findProductEPC(Long id) {
        return findById(ProductEPC.class, id);
    }

    /**
     * Matches the code exactly; a null code or no match returns an empty ProductEPC rather than
     * null.
     */
    public ProductEPC findProductEPCByCode(String code) {
        return findByFieldName(ProductEPC.class, "code", code);

    }

    public List<ProductEPC> listProductEPC() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<ProductEPC> all = realm.where(ProductEPC.class).findAll();
        List<ProductEPC> result = realm.copyFromRealm(all);
        realm.close();
        return result;
    }

    /**
     * Returns all EPC rows for one product as detached copies; no match gives an empty list.
     */
    public List<ProductEPC> listProductEPCByProductId(Long productId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<ProductEPC> all = realm.where(ProductEPC.class).equalTo("productId", productId).findAll();
        List<ProductEPC> result = realm.copyFromRealm(all);
        realm.close();
        return result;
    }

    /**
     * Realm's count is a long; intValue keeps only its low 32 bits, which is exact for counts
     * below 2,147,483,648.
     */
    public Integer count() {
        Realm realm = Realm.getDefaultInstance();
        Long number = realm.where(ProductEPC.class).count();
        realm.close();
        return number.intValue();
    }

    /**
     * Does nothing when no row has this id.
     */
    public void deleteProductEPC(Long id) {
        delete(ProductEPC.class, id);
    }

    public void deleteAllProductEPC() {
        deleteAll(ProductEPC.class);
    }
}
