/*
 * Generic Realm access shared by the entity helpers. Every method opens the default Realm
 * instance, runs one query or transaction and closes it before returning, so no managed object
 * escapes: reads hand back copies made with copyFromRealm. Writes are upserts by primary key, and
 * a Handler, when one is given, receives a message with what = 0 once the transaction has
 * finished. The single-row lookups never return null; a null key or a miss yields a new empty
 * instance, which callers recognise by its null id.
 */
package one.widebox.cloudinventory.db;

import android.os.Handler;
import android.os.Message;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.List;

public class BaseDBHelper {


    /**
     * copyToRealmOrUpdate inserts the entity or overwrites the stored row with the same primary
     * key, so the entity class needs a primary key. The handler message is sent only after the
     * commit; if the transaction throws, the exception propagates and no message is sent.
     */
    protected <T extends RealmObject> void saveOrUpdate(final T entity, final Handler handler) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction((Realm transactionRealm) -> {
            transactionRealm.copyToRealmOrUpdate(entity);
        });
        realm.close();

        if (handler != null) {
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * List form of the upsert: all entities are written in one transaction, so either every
     * element is stored or none is. An empty list commits nothing but still notifies the handler.
     */
    protected <T extends RealmObject> void saveOrUpdate(final List<T> entities, final Handler handler) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction((Realm transactionRealm) -> {
            transactionRealm.copyToRealmOrUpdate(entities);
        });
        realm.close();

        if (handler != null) {
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * Builds the "not found" value through the class's public no-argument constructor; any
     * reflection failure is rethrown unchecked.
     */
    private <T> T newInstance(Class<T> target) {
        try {
            return target.newInstance();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Example: findById(Company.class, 7L) with no row 7 returns a new Company whose getId() is
     * null, which CompanyHelper.convert then fills in.
     */
    protected <T extends RealmObject> T findById(Class<T> target, Long id) {
        if (id == null) {
            return newInstance(target);
        }
        Realm realm = Realm.getDefaultInstance();
        T entity = realm.where(target)
                .equalTo("id", id)
                .findFirst();
        T obj = null;
        if (entity != null) {
            // The copy is detached, so it stays readable after realm.close() below; changes to it
            // reach the database only when it is passed back to saveOrUpdate.
            obj = realm.copyFromRealm(entity);
        }
        realm.close();
        return (obj != null) ? obj : newInstance(target);

    }

    /**
     * Same contract as findById, but matches the String field named by fieldName; when several
     * rows match, only the first found is returned.
     */
    protected <T extends RealmObject> T findByFieldName(Class<T> target, String fieldName, String value) {
        if (value == null) {
            return newInstance(target);
        }
        Realm realm = Realm.getDefaultInstance();
        T entity = realm.where(target)
                .equalTo(fieldName, value)
                .findFirst();
        T obj = null;
        if (entity != null) {
            obj = realm.copyFromRealm(entity);
        }
        realm.close();
        return (obj != null) ? obj : newInstance(target);

    }

    /**
     * Deletes the row whose "id" matches, if there is one; the whole delete runs in one
     * transaction.
     */
    protected <T extends RealmObject> void delete(Class<T> target, Long id) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction((Realm transactionRealm) -> {
            final T entity = transactionRealm.where(target).equalTo("id", id).findFirst();
            if (entity != null) {
                entity.deleteFromRealm();
            }
        });
        realm.close();
    }

    /**
     * Removes every row of the class in one transaction; on an empty table it commits nothing.
     */
    protected <T extends RealmObject> void deleteAll(Class<T> target) {
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction((Realm transactionRealm) -> {
            transactionRealm.where(target).findAll().deleteAllFromRealm();
        });
        realm.close();
    }

}
