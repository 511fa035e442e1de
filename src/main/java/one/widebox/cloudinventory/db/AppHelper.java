/*
 * Keeps the single ConfigParam row, keyed by ConfigParam.DEFAULT_ID, through the inherited upsert
 * and lookup. saveOrUpdate stamps the row with the current time, init resets it to
 * ConfigParam.DEFAULT_DATE, and findConfigParam returns a detached copy, or an empty ConfigParam
 * when no row exists yet.
 */
package one.widebox.cloudinventory.db;

import android.os.Handler;

import java.util.Date;

import one.widebox.cloudinventory.entities.ConfigParam;

public class AppHelper extends BaseDBHelper {

    public void saveOrUpdate(final Handler handler) {
        ConfigParam configParam = new ConfigParam();
        configParam.setId(ConfigParam.DEFAULT_ID);
        configParam.setLastUpdateTime(new Date());

        saveOrUpdate(configParam, handler);
    }


    public void init(Handler handler) {
        ConfigParam configParam = new ConfigParam();
        configParam.setId(ConfigParam.DEFAULT_ID);
        configParam.setLastUpdateTime(ConfigParam.DEFAULT_DATE);

        saveOrUpdate(configParam, handler);
    }


    public ConfigParam findConfigParam() {
        return findById(ConfigParam.class, ConfigParam.DEFAULT_ID);
    }
}
