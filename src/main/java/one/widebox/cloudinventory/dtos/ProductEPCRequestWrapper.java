/*
 * Wraps an array of ProductEPCRequestDto. The wrapper package declares a class with the same name
 * and shape, and the import decides which one is used.
 */
package one.widebox.cloudinventory.dtos;

public class ProductEPCRequestWrapper {
    private ProductEPCRequestDto[] productEPCRequestDtos;

    public ProductEPCRequestDto[] getProductEPCRequestDtos() {
        return productEPCRequestDtos;
    }

    public void setProductEPCRequestDtos(ProductEPCRequestDto[] productEPCRequestDtos) {
        this.productEPCRequestDtos = productEPCRequestDtos;
    }
}
