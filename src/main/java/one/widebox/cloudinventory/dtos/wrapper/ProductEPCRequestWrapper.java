/*
 * Wraps an array of ProductEPCRequestDto behind a getter and setter. The getter returns the stored
 * array itself, so changes to its elements are seen through the wrapper.
 */
package one.widebox.cloudinventory.dtos.wrapper;

import one.widebox.cloudinventory.dtos.ProductEPCRequestDto;

public class ProductEPCRequestWrapper {
    private ProductEPCRequestDto[] productEPCRequestDtos;

    public ProductEPCRequestDto[] getProductEPCRequestDtos() {
        return productEPCRequestDtos;
    }

    public void setProductEPCRequestDtos(ProductEPCRequestDto[] productEPCRequestDtos) {
        this.productEPCRequestDtos = productEPCRequestDtos;
    }
}
