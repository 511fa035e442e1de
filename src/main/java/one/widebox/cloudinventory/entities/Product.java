/*
 * Realm entity for a product, keyed by id, with barcode, name, unit and quantity fields and plain
 * accessors. ProductEPC and ProductEPCLocal hold a productId of the same Long type.
 */
package one.widebox.cloudinventory.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Product extends RealmObject {
    /**
     * A plain insert of a second row with the same id is rejected by Realm, while
     * copyToRealmOrUpdate overwrites the existing row.
     */
    @PrimaryKey
    private Long id;
    private String barcode;
    private String name;
    private String unit;
    /**
     * A boxed Integer, so a product with no stored quantity reads back as null, and unboxing it
     * into an int would throw a NullPointerException.
     */
    private Integer quantity;

    @Override
    public String toString() {
        return "Product{" +
            "id=" + id +
            ", barcode='" + barcode + '\'' +
            ", name='" + name + '\'' +
            ", unit='" + unit + '\'' +
            ", quantity=" + quantity +
            '}';
    }

    public Product() {
        super();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
