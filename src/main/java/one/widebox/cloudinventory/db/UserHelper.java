/*
 * Maps a user DTO onto the local User entity and reads or removes users by id. Saving and deleting
 * go through the inherited BaseDBHelper methods.
 */
package one.widebox.cloudinventory.db;

import android.os.Handler;

import io.realm.Realm;

import one.widebox.cloudinventory.dtos.UserDto;
import one.widebox.cloudinventory.entities.User;

public class UserHelper extends BaseDBHelper {

    private User convert(UserDto dto) {
        User user = findById(User.class, dto.getUserId());
        // A null id marks a user as not found, so the DTO's id is set before the other fields are
        // copied over.
        if (user.getId() == null) {
            user.setId(dto.getUserId());
        }
        user.setName(dto.getName());
        user.setToken(dto.getToken());
        user.setTokenValidTime(dto.getTokenValidTime());
        return user;
    }

    public void saveOrUpdate(UserDto dto, Handler handler) {
        User user = convert(dto);
        saveOrUpdate(user, handler);
    }

    public User findUser(Long id) {
        // Returns an empty User instead of null for a null or unknown id, so callers test getId()
        // for null. A found row comes back as a detached copy.
        if (id == null) {
            return new User();
        }
        Realm realm = Realm.getDefaultInstance();
        User entity = realm.where(User.class).equalTo("id", id).findFirst();
        if (entity == null) {
            realm.close();
            return new User();
        }
        User user = realm.copyFromRealm(entity);
        realm.close();
        return user;
    }


    public void deleteById(Long loginId) {
        delete(User.class, loginId);
    }
}
