/*
 * Persists one user's id, name, session token and token expiry through Realm; only id and name
 * have getters here.
 */
package one.widebox.cloudinventory.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import java.util.Date;

/**
 * Realm entity of the logged-in user, keyed by the server's userId.
 */
public class User extends RealmObject {
    /**
     * Realm allows only one stored User per id value.
     */
    @PrimaryKey
    private Long id;
    private String name;
    private String token;
    private Date tokenValidTime;

    /**
     * Realm needs this public no-argument constructor to build instances.
     */
    public User() {
        super();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenValidTime(Date tokenValidTime) {
        this.tokenValidTime = tokenValidTime;
    }
}
