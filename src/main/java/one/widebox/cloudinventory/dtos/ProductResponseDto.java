/*
 * Read-only product record: five private fields with getters but no setters, and a toString that
 * prints every field.
 */
package one.widebox.cloudinventory.dtos;

/**
 * One changed product in the listProduct answer.
 */
public class ProductResponseDto {
    private Long productId;
    private String barcode;
    private String name;
    private String unit;
    /**
     * A boxed Integer, so it is null when no value is set, and unboxing it needs a check first.
     */
    private Integer quantity;

    @Override
    public String toString() {
        return "ProductResponseDto{" +
                "productId=" + productId +
                ", barcode='" + barcode + '\'' +
                ", name='" + name + '\'' +
                ", unit='" + unit + '\'' +
                ", quantity=" + quantity +
                '}';
    }

    public Long getProductId() {
        return productId;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public Integer getQuantity() {
        return quantity;
    }
}
