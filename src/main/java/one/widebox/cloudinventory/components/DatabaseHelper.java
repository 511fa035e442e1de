/*
 * Creates and versions the app's local SQLite database, a file named mydata.db with six tables for
 * products, configuration, users, companies, product EPC codes and EPC requests. SQLiteOpenHelper
 * calls onCreate the first time the file is opened, onUpgrade when VERSION is above the stored
 * version, and onOpen on each open. Table names are public constants so other classes can build
 * queries against them. An upgrade throws away every table with its rows and rebuilds the schema
 * from scratch, including the seeded configuration row.
 */
package one.widebox.cloudinventory.components;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import one.widebox.cloudinventory.internal.LogUtils;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "mydata.db";
    public static final String TABLE_PRODUCT = "t_Product";
    public static final String CONFIG_PARAM = "t_ConfigParam";
    public static final String TABLE_USER = "t_User";
    public static final String TABLE_COMPANY = "t_Company";
    public static final String TABLE_PRODUCT_EPC = "t_ProductEPC";
    public static final String TABLE_PRODUCT_EPC_REQUEST = "t_ProductEPC_Request";
    /**
     * Raising this number makes onUpgrade run on devices holding an older database, which wipes
     * all local data.
     */
    public final static Integer VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.d("DatabaseHelper", "DatabaseHelper onCreate");
        StringBuffer productSql = new StringBuffer();
        StringBuffer configParamSql = new StringBuffer();
        StringBuffer companySql = new StringBuffer();
        StringBuffer userSql = new StringBuffer();
        StringBuffer productEpcSql = new StringBuffer();
        StringBuffer productEpcRequestSql = new StringBuffer();
        // Table and column names are wrapped in square brackets, which SQLite accepts as
        // identifier quoting.
        productSql.append("CREATE TABLE [" + TABLE_PRODUCT + "] (");
        productSql.append("[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        productSql.append("[skuCode] TEXT,");
        productSql.append("[name] TEXT);");

        configParamSql.append("CREATE TABLE [" + CONFIG_PARAM + "] (");
        configParamSql.append("[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        configParamSql.append("[url] TEXT, ");
        configParamSql.append("[lastUpdate] TEXT);");

        companySql.append("CREATE TABLE [" + TABLE_COMPANY + "] (");
        companySql.append("[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        companySql.append("[companyId] INTEGER, ");
        companySql.append("[chiName] TEXT, ");
        companySql.append("[engName] TEXT); ");

        userSql.append("CREATE TABLE [" + TABLE_USER + "] (");
        userSql.append("[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        userSql.append("[loginId] TEXT, ");
        userSql.append("[name] TEXT, ");
        userSql.append("[token] TEXT, ");
        userSql.append("[tokenValidTime] TEXT);");

        productEpcSql.append("CREATE TABLE [" + TABLE_PRODUCT_EPC + "] (");
        productEpcSql.append("[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        productEpcSql.append("[productId] INTEGER, ");
        productEpcSql.append("[code] TEXT); ");

        productEpcRequestSql.append("CREATE TABLE [" + TABLE_PRODUCT_EPC_REQUEST + "] (");
        // Unlike the other tables, id here has no AUTOINCREMENT, but as an INTEGER PRIMARY KEY it
        // still aliases the rowid, so inserted rows may supply their own id.
        productEpcRequestSql.append("[id] INTEGER NOT NULL PRIMARY KEY , ");
        productEpcRequestSql.append("[productId] INTEGER, ");
        productEpcRequestSql.append("[code] TEXT); ");

        // All six CREATE statements run before the seed insert, which needs the config table to
        // exist.
        sqLiteDatabase.execSQL(productSql.toString());
        sqLiteDatabase.execSQL(configParamSql.toString());
        sqLiteDatabase.execSQL(companySql.toString());
        sqLiteDatabase.execSQL(userSql.toString());
        sqLiteDatabase.execSQL(productEpcSql.toString());
        sqLiteDatabase.execSQL(productEpcRequestSql.toString());

        // Seeds one config row with id 1, a default API URL and a starting lastUpdate timestamp;
        // the values are positional and follow the column order id, url, lastUpdate.
        sqLiteDatabase.execSQL("INSERT INTO " + CONFIG_PARAM + " VALUES(1, 'https://demo.example/eas/api/MainApi', '2015-04-01 00:00:00');");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        LogUtils.d("DatabaseHelper,DatabaseHelper onUpgrade");
        // IF EXISTS lets the upgrade proceed even when a table is absent.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + CONFIG_PARAM);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPANY);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT_EPC);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT_EPC_REQUEST);
        // Rebuilding through onCreate keeps the schema and the seed row defined in one place.
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {

        super.onOpen(db);
        LogUtils.d("DatabaseHelper,DatabaseHelper onOpen");

    }

}
