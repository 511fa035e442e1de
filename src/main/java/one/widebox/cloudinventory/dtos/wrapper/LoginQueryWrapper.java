/*
 * Write-only login body: setters fill it, and having no getters, it is read by serializing its
 * private fields.
 */
package one.widebox.cloudinventory.dtos.wrapper;

/**
 * Body of the login request.
 */
public class LoginQueryWrapper {
    private String loginId;
    private String password;

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
