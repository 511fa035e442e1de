/*
 * Has the same fields as ProductEPC (id, productId and code) but is stored in its own Realm table,
 * so rows here and in ProductEPC are kept apart.
 */
package one.widebox.cloudinventory.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ProductEPCLocal extends RealmObject {
    @PrimaryKey
    private Long id;
    private Long productId;
    private String code;

    @Override
    public String toString() {
        // Uses the labels of ProductEPCRequestDto and prints id as productEPCId.
        return "ProductEPCRequest{" +
                "productEPCId=" + id +
                ", productId=" + productId +
                ", code='" + code + '\'' +
                '}';
    }

    public ProductEPCLocal() {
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
}
