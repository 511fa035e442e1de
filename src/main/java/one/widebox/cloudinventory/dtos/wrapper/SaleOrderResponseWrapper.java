/*
 * Carries sale order DTOs and sale item DTOs as two independent arrays. The order array has the
 * element type that SaleOrderHelper.saveOrUpdate accepts, so it can be passed there directly.
 */
package one.widebox.cloudinventory.dtos.wrapper;

import one.widebox.cloudinventory.dtos.SaleItemResponseDto;
import one.widebox.cloudinventory.dtos.SaleOrderResponseDto;

public class SaleOrderResponseWrapper {
    private SaleOrderResponseDto[] saleOrderResponseDtos;
    private SaleItemResponseDto[] saleItemResponseDtos;

    /**
     * Returns null if never set, and SaleOrderHelper.saveOrUpdate would then throw a
     * NullPointerException when it loops over the array.
     */
    public SaleOrderResponseDto[] getSaleOrderResponseDtos() {
        return saleOrderResponseDtos;
    }

    public void setSaleOrderResponseDtos(SaleOrderResponseDto[] saleOrderResponseDtos) {
        this.saleOrderResponseDtos = saleOrderResponseDtos;
    }

    public SaleItemResponseDto[] getSaleItemResponseDtos() {
        return saleItemResponseDtos;
    }

    public void setSaleItemResponseDtos(SaleItemResponseDto[] saleItemResponseDtos) {
        this.saleItemResponseDtos = saleItemResponseDtos;
    }
}
