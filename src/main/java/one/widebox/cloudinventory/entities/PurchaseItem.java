/*
 * Stores one line of a purchase order in Realm. A line points back to its order only by the
 * purchaseOrderId value, not by a Realm link, so an order's lines are found by querying that
 * field. Deleting an order does not remove its lines.
 */
package one.widebox.cloudinventory.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity of one purchase order line; purchaseOrderId links it to its order.
 */
public class PurchaseItem extends RealmObject {
    /**
     * id is the primary key, so writing a second item with the same id through copyToRealmOrUpdate
     * replaces the stored one, while a plain copyToRealm throws.
     */
    @PrimaryKey
    private Long id;
    private Long purchaseOrderId;
    private Integer sequence;
    private Long productId;
    /**
     * Barcode and name are copied onto the line, so it can be shown without looking up productId.
     */
    private String productBarcode;
    private String productName;
    private Integer quantity;
    /**
     * gift is a primitive boolean, so it defaults to false and is never null, unlike the boxed
     * fields.
     */
    private boolean gift;

    /**
     * Realm needs a public no-argument constructor.
     */
    public PurchaseItem() {
        super();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public void setPurchaseOrderId(Long purchaseOrderId) {
        this.purchaseOrderId = purchaseOrderId;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public boolean isGift() {
        return gift;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }
}
