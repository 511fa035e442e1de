/*
 * Holds the login answer read-only: with only getters, its fields can be set only by reflection,
 * as Gson does, and JsonHelper's date pattern turns the tokenValidTime text into a Date.
 */
package one.widebox.cloudinventory.dtos;

import java.util.Date;

/**
 * Login answer; tokenValidTime comes as "yyyy-MM-dd HH:mm:ss".
 */
public class UserDto {
    private Long userId;
    private String name;
    private String token;
    private Date tokenValidTime;

    public Long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public Date getTokenValidTime() {
        return tokenValidTime;
    }
}
