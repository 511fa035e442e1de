/*
 * Mutable holder for one sale order line on the stock-out screen. saleItemId and saleOrderId have
 * setters only; the product fields and both counts have getters and setters.
 */
package one.widebox.cloudinventory.dtos;

/**
 * A sale order line on the stock-out screen; examinationQuantity is the checked count.
 */
public class SaleItemDto {
    private Long saleItemId;
    private Long saleOrderId;
    private Long productId;
    private String productBarcode;
    private String productName;
    private Integer quantity;
    /**
     * Both counts are boxed Integers, so either can be null, and comparing them needs a null check
     * first.
     */
    private Integer examinationQuantity;

    /**
     * No getter for this id exists in the class.
     */
    public void setSaleItemId(Long saleItemId) {
        this.saleItemId = saleItemId;
    }

    public void setSaleOrderId(Long saleOrderId) {
        this.saleOrderId = saleOrderId;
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
