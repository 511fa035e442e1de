/*
 * Carries purchase order DTOs and purchase item DTOs as two arrays side by side. Nothing in this
 * class links an item to its order, so any pairing is left to the code that reads both arrays.
 */
package one.widebox.cloudinventory.dtos.wrapper;

import one.widebox.cloudinventory.dtos.PurchaseItemResponseDto;
import one.widebox.cloudinventory.dtos.PurchaseOrderResponseDto;

public class PurchaseOrderResponseWrapper {
    private PurchaseOrderResponseDto[] purchaseOrderResponseDtos;
    /**
     * Null until set, and the getter returns it as stored.
     */
    private PurchaseItemResponseDto[] purchaseItemResponseDtos;

    public PurchaseOrderResponseDto[] getPurchaseOrderResponseDtos() {
        return purchaseOrderResponseDtos;
    }

    public void setPurchaseOrderResponseDtos(PurchaseOrderResponseDto[] purchaseOrderResponseDtos) {
        this.purchaseOrderResponseDtos = purchaseOrderResponseDtos;
    }

    public PurchaseItemResponseDto[] getPurchaseItemResponseDtos() {
        return purchaseItemResponseDtos;
    }

    public void setPurchaseItemResponseDtos(PurchaseItemResponseDto[] purchaseItemResponseDtos) {
        this.purchaseItemResponseDtos = purchaseItemResponseDtos;
    }
}
