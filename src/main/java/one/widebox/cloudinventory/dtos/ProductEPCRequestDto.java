/*
 * Holds productEPCId, productId and code with plain accessors. These are the same three values
 * that the ProductEPC and ProductEPCLocal entities keep as id, productId and code.
 */
package one.widebox.cloudinventory.dtos;

public class ProductEPCRequestDto {
    private Long productEPCId;
    private Long productId;
    private String code;

    @Override
    public String toString() {
        return "ProductEPCRequestDto{" +
                "productEPCId=" + productEPCId +
                ", productId=" + productId +
                ", code='" + code + '\'' +
                '}';
    }

    /**
     * The empty constructor leaves all three fields null so they can be filled through setters.
     * The other constructor sets them all at once.
     */
    public ProductEPCRequestDto() {
    }

    public ProductEPCRequestDto(Long productEPCId, Long productId, String code) {
        this.productEPCId = productEPCId;
        this.productId = productId;
        this.code = code;
    }

    public Long getProductEPCId() {
        return productEPCId;
    }

    public void setProductEPCId(Long productEPCId) {
        this.productEPCId = productEPCId;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
