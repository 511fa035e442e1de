/*
 * Stores an open purchase order in Realm with its number, supplier details and remark; its lines
 * are separate PurchaseItem records that name it by id.
 */
package one.widebox.cloudinventory.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity of an open purchase order, keyed by the server's purchaseOrderId.
 */
public class PurchaseOrder extends RealmObject {
    /**
     * The primary key holds the server's order id, so PurchaseItem.purchaseOrderId values must
     * equal it for the lines to be found, and re-storing the same order needs copyToRealmOrUpdate.
     */
    @PrimaryKey
    private Long id;
    private String no;
    private String supplier;
    private String supplierNo;
    private String remark;

    /**
     * Realm needs a public no-argument constructor.
     */
    public PurchaseOrder() {
        super();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public void setSupplierNo(String supplierNo) {
        this.supplierNo = supplierNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
