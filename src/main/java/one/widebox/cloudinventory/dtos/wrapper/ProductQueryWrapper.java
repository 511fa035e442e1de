package one.widebox.cloudinventory.dtos.wrapper;

import java.util.Date;

/**
 * Body of listProduct: products changed after time are returned.
 */
public class ProductQueryWrapper {
    private Date time;

    public void setTime(Date time) {
        this.time = time;
    }
}
