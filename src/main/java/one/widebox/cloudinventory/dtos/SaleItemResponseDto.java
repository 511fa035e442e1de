/*
 * Read-only sale order line with getters only. Besides the product fields it holds sequence and
 * purchaseItemId, which SaleItemDto has no fields for.
 */
package one.widebox.cloudinventory.dtos;

/**
 * One sale order line in the listSaleOrder answer; id is the line's own id.
 */
public class SaleItemResponseDto {
    private Long id;
    private Long saleOrderId;
    private Integer sequence;
    private Long productId;
    private String productBarcode;
    private String productName;
    private Integer quantity;
    /**
     * A boxed Long, so it is null when the value is absent.
     */
    private Long purchaseItemId;

    public Long getId() {
        return id;
    }

    public Long getSaleOrderId() {
        return saleOrderId;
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

    public Long getPurchaseItemId() {
        return purchaseItemId;
    }
}
