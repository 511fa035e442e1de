/*
 * Wraps an array of StocktakingRequestDto. The same-named class in the wrapper package adds a
 * remark field next to the array.
 */
package one.widebox.cloudinventory.dtos;

public class StocktakingRequestWrapper {
    private StocktakingRequestDto[] stocktakingRequestDtos;

    public StocktakingRequestDto[] getStocktakingRequestDtos() {
        return stocktakingRequestDtos;
    }

    public void setStocktakingRequestDtos(StocktakingRequestDto[] stocktakingRequestDtos) {
        this.stocktakingRequestDtos = stocktakingRequestDtos;
    }
}
