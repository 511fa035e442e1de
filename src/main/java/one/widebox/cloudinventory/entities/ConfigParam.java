/*
 * Realm entity with an id primary key and a lastUpdateTime date, plus two class-level defaults.
 */
package one.widebox.cloudinventory.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import one.widebox.cloudinventory.internal.StringHelper;

public class ConfigParam extends RealmObject {
    /**
     * Realm does not store static fields, so these stay class constants: DEFAULT_ID is 1, and
     * DEFAULT_DATE is parsed once by StringHelper.parseDate when the class loads.
     */
    public static final Long DEFAULT_ID = 1L;

    public static final Date DEFAULT_DATE = StringHelper.parseDate("2015-04-01");

    @PrimaryKey
    private Long id;
    private Date lastUpdateTime;

    public ConfigParam() {
        super();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
