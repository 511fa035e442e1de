/*
 * Bundles a remark string with an array of StocktakingRequestDto. Apart from the remark, it
 * matches the same-named class in the dtos package.
 */
package one.widebox.cloudinventory.dtos.wrapper;

import one.widebox.cloudinventory.dtos.StocktakingRequestDto;

public class StocktakingRequestWrapper {
    /**
     * Null until setRemark is called.
     */
    private String remark;
    private StocktakingRequestDto[] stocktakingRequestDtos;


    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public StocktakingRequestDto[] getStocktakingRequestDtos() {
        return stocktakingRequestDtos;
    }

    public void setStocktakingRequestDtos(StocktakingRequestDto[] stocktakingRequestDtos) {
        this.stocktakingRequestDtos = stocktakingRequestDtos;
    }
}
