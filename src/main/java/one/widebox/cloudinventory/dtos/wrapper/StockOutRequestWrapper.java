/*
 * Bundles a saleOrderId, a remark string and an array of StockOutItemRequestDto into one object
 * with plain accessors. Each field is null until its setter runs.
 */
package one.widebox.cloudinventory.dtos.wrapper;

import one.widebox.cloudinventory.dtos.StockOutItemRequestDto;

public class StockOutRequestWrapper {
    /**
     * saleOrderId is a boxed Long, so an unset value is null rather than 0.
     */
    private Long saleOrderId;
    private String remark;
    private StockOutItemRequestDto[] stockOutItemRequestDtos;

    public Long getSaleOrderId() {
        return saleOrderId;
    }

    public void setSaleOrderId(Long saleOrderId) {
        this.saleOrderId = saleOrderId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public StockOutItemRequestDto[] getStockOutItemRequestDtos() {
        return stockOutItemRequestDtos;
    }

    public void setStockOutItemRequestDtos(StockOutItemRequestDto[] stockOutItemRequestDtos) {
        this.stockOutItemRequestDtos = stockOutItemRequestDtos;
    }
}
