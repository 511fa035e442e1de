/*
 * Read-only purchase order line with getters only. Its fields match PurchaseItemDto, except that
 * the line id is called purchaseItemId and there is no received count.
 */
package one.widebox.cloudinventory.dtos;

/**
 * One purchase order line in the listPurchaseOrder answer.
 */
public class PurchaseItemResponseDto {
    private Long purchaseItemId;
    private Long purchaseOrderId;
    private Integer sequence;
    private Long productId;
    private String productBarcode;
    private String productName;
    private Integer quantity;
    private boolean gift;

    public Long getPurchaseItemId() {
        return purchaseItemId;
    }

    public Long getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public Integer getSequence() {
        return sequence;
    }

    public Long getProductId() {
        return productId;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public String getProductName() {
        return productName;
    }

    public Integer getQuantity() {
        return quantity;
    }

    /**
     * A primitive boolean, so it is false when no value was set.
     */
    public boolean getGift() {
        return gift;
    }
}
