/*
 * Stores an open sale order in Realm with its number, customer and remark; its lines are SaleItem
 * records that name it by saleOrderId.
 */
package one.widebox.cloudinventory.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity of an open sale order, keyed by the server's saleOrderId.
 */
public class SaleOrder extends RealmObject {
    /**
     * The primary key takes the server's order id, so writing an order that is already stored
     * needs copyToRealmOrUpdate.
     */
    @PrimaryKey
    private Long id;
    private String no;
    private String customer;
    private String remark;

    /**
     * Realm needs a public no-argument constructor.
     */
    public SaleOrder() {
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

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
