/*
 * Write-only request line: four setters and no getters, so values set here are reached only
 * through the fields themselves.
 */
package one.widebox.cloudinventory.dtos;

/**
 * One received line of an updateStockIn request.
 */
public class StockInItemRequestDto {
    private Integer sequence;
    private Long productId;
    /**
     * A primitive boolean, so it is false unless setGift is called.
     */
    private boolean gift;
    private Integer quantity;

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
