/*
 * Mutable holder for one product line of the camera stocktaking. It has a getter and setter for
 * each of its five fields and a toString that prints them all.
 */
package one.widebox.cloudinventory.dtos;

/**
 * One counted product of the camera stocktaking: quantity is the stock on record,
 * examinationQuantity the counted one.
 */
public class InventoryDto {
    private Long productId;
    private String productBarcode;
    private String productName;
    private Integer quantity;
    /**
     * Both counts are boxed Integers, so an unset count is null, not 0, and must be checked before
     * it is unboxed or compared.
     */
    private Integer examinationQuantity;

    @Override
    public String toString() {
        // String fields are printed in single quotes; null fields print as null.
        return "InventoryDto{" +
                "productId=" + productId +
                ", productBarcode='" + productBarcode + '\'' +
                ", productName='" + productName + '\'' +
                ", quantity=" + quantity +
                ", examinationQuantity=" + examinationQuantity +
                '}';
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

    public Integer getExaminationQuantity() {
        return examinationQuantity;
    }

    public void setExaminationQuantity(Integer examinationQuantity) {
        this.examinationQuantity = examinationQuantity;
    }
}
