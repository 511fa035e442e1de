/*
 * Read-only sale order header: its id, number, customer and remark, each with a getter.
 */
package one.widebox.cloudinventory.dtos;

/**
 * One open sale order in the listSaleOrder answer.
 */
public class SaleOrderResponseDto {
    private Long saleOrderId;
    private String no;
    private String customer;
    private String remark;

    public Long getSaleOrderId() {
        return saleOrderId;
    }

    public String getNo() {
        return no;
    }

    public String getCustomer() {
        return customer;
    }

    public String getRemark() {
        return remark;
    }
}
