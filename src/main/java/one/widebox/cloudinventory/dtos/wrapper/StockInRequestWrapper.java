/*
 * Carries one stock-in submission: the order it receives against, a remark, a date and the
 * received lines as an array. Having only setters, it is read by serializing its fields, so
 * through JsonHelper the field names become the JSON keys.
 */
package one.widebox.cloudinventory.dtos.wrapper;

import java.util.Date;
import one.widebox.cloudinventory.dtos.StockInItemRequestDto;

/**
 * One stock-in against a single purchase order, with its received lines.
 */
public class StockInRequestWrapper {
    private Long purchaseOrderId;
    private String remark;
    private Date date;
    private StockInItemRequestDto[] stockInItemRequestDtos;

    public void setPurchaseOrderId(Long purchaseOrderId) {
        this.purchaseOrderId = purchaseOrderId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setStockInItemRequestDtos(StockInItemRequestDto[] stockInItemRequestDtos) {
        this.stockInItemRequestDtos = stockInItemRequestDtos;
    }
}
