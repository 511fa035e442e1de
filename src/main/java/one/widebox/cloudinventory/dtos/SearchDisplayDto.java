package one.widebox.cloudinventory.dtos;

/**
 * One EPC row of the tag search; status is true while that row is searching.
 */
public class SearchDisplayDto {
    private String epc;
    private boolean status;

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
