/*
 * Mutable holder for one purchase order line on the stock-in screen. id and purchaseOrderId have
 * setters but no getters; every other field has both.
 */
package one.widebox.cloudinventory.dtos;

/**
 * A purchase order line on the stock-in screen; examinationQuantity is the received count.
 */
public class PurchaseItemDto {
    /**
     * Write-only in this class: nothing here reads it back.
     */
    private Long id;
    private Long purchaseOrderId;
    private Integer sequence;
    private Long productId;
    private String productBarcode;
    private String productName;
    private Integer quantity;
    /**
     * Boxed, like quantity, so either count can be null, and comparing them needs a null check
     * first.
     */
    private Integer examinationQuantity;
    /**
     * A primitive boolean, so it is false unless set.
     */
    private boolean gift;

    public void setId(Long id) {
        this.id = id;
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

    public Integer getExaminationQuantity() {
        return examinationQuantity;
    }

    public void setExaminationQuantity(Integer examinationQuantity) {
        this.examinationQuantity = examinationQuantity;
    }

    /**
     * Named isGift, while PurchaseItemResponseDto exposes the same flag as getGift.
     */
    public boolean isGift() {
        return gift;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }
}
