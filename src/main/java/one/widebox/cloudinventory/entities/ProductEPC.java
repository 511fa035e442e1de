/*
 * Realm entity pairing a code with a product through productId, keyed by its own id, with plain
 * accessors.
 */
package one.widebox.cloudinventory.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ProductEPC extends RealmObject {
    @PrimaryKey
    private Long id;
    /**
     * A plain Long rather than a Realm link to Product, so Realm does not check that the product
     * exists and does not remove this row when the product is deleted.
     */
    private Long productId;
    private String code;

    public ProductEPC() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "ProductEPC{" +
                "id=" + id +
                ", productId=" + productId +
                ", code='" + code + '\'' +
                '}';
    }
}
