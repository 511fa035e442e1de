/*
 * Realm entity for a company, keyed by id, whose chiName and engName fields match the values
 * carried by CompanyDto.
 */
package one.widebox.cloudinventory.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Company extends RealmObject {
    /**
     * As the primary key, id decides whether copyToRealmOrUpdate inserts a new row or overwrites
     * an existing one.
     */
    @PrimaryKey
    private Long id;
    private String chiName;
    private String engName;

    @Override
    public String toString() {
        return "Company{" +
                "id=" + id +
                ", chiName='" + chiName + '\'' +
                ", engName='" + engName + '\'' +
                '}';
    }

    /**
     * Realm needs a public no-argument constructor to build the objects it reads. The
     * three-argument constructor is for code that creates a company directly.
     */
    public Company() {
        super();
    }

    public Company(Long id, String chiName, String engName) {
        super();
        this.id = id;
        this.chiName = chiName;
        this.engName = engName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getChiName() {
        return chiName;
    }

    public void setChiName(String chiName) {
        this.chiName = chiName;
    }

    public String getEngName() {
        return engName;
    }

    public void setEngName(String engName) {
        this.engName = engName;
    }
}
