/*
 * Stores one line of a sale order in Realm. It names its order only by saleOrderId and its product
 * by productId, with barcode and name copied onto the line. purchaseItemId ties the line to a
 * PurchaseItem by id value alone, with no Realm link.
 */
package one.widebox.cloudinventory.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity of one sale order line; saleOrderId links it to its order.
 */
public class SaleItem extends RealmObject {
    /**
     * id is the primary key, so a second line with the same id replaces the stored one when
     * written with copyToRealmOrUpdate, and makes copyToRealm throw.
     */
    @PrimaryKey
    private Long id;
    private Long saleOrderId;
    private Integer sequence;
    private Long productId;
    private String productBarcode;
    private String productName;
    /**
     * quantity is boxed, so a line can be stored with no quantity, and readers must check for null
     * before unboxing.
     */
    private Integer quantity;
    private Long purchaseItemId;

    /**
     * Realm needs a public no-argument constructor.
     */
    public SaleItem() {
        super();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSaleOrderId() {
        return saleOrderId;
    }

    public void setSaleOrderId(Long saleOrderId) {
        this.saleOrderId = saleOrderId;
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

    public void setPurchaseItemId(Long purchaseItemId) {
        this.purchaseItemId = purchaseItemId;
    }
}
