package one.widebox.cloudinventory.dtos;

/**
 * One counted product of a createStocktaking request.
 */
public class StocktakingRequestDto {
    private Long productId;
    private Integer quantity;

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
