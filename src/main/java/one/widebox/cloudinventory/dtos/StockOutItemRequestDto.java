package one.widebox.cloudinventory.dtos;

/**
 * One shipped line of an updateStockOut request.
 */
public class StockOutItemRequestDto {
    private Long productId;
    private Integer quantity;

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
