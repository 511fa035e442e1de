/*
 * Holds four strings, newEpc, oldEpc, status and localStatus, with plain getters and setters and
 * no other logic. It has only the default constructor, so every field starts null until it is set.
 */
package one.widebox.cloudinventory.dtos;

public class WriteEpcDisplayDto {
    private String newEpc;
    private String oldEpc;
    private String status;

    /**
     * localStatus is a value separate from status, and setting one never changes the other.
     */
    private String localStatus;

    public String getNewEpc() {
        return newEpc;
    }

    public void setNewEpc(String newEpc) {
        this.newEpc = newEpc;
    }

    public String getOldEpc() {
        return oldEpc;
    }

    public void setOldEpc(String oldEpc) {
        this.oldEpc = oldEpc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(String localStatus) {
        this.localStatus = localStatus;
    }
}
