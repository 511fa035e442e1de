package one.widebox.cloudinventory.dtos;

/**
 * A product removed on the server since the queried time.
 */
public class ProductDeleteRecordResponseDto {
    private Long productId;

    public Long getProductId() {
        return productId;
    }
}
