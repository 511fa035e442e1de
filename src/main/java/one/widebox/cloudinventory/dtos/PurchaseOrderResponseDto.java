/*
 * Read-only purchase order header: its id, number, supplier, supplier number and remark, each with
 * a getter.
 */
package one.widebox.cloudinventory.dtos;

/**
 * One open purchase order in the listPurchaseOrder answer.
 */
public class PurchaseOrderResponseDto {
    private Long purchaseOrderId;
    private String no;
    private String supplier;
    private String supplierNo;
    private String remark;

    public Long getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public String getNo() {
        return no;
    }

    public String getSupplier() {
        return supplier;
    }

    public String getSupplierNo() {
        return supplierNo;
    }

    public String getRemark() {
        return remark;
    }
}
