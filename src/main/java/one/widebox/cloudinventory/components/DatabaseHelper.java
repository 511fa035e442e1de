package one.widebox.cloudinventory.components;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import one.widebox.cloudinventory.internal.LogUtils;

/**
 * Opens mydata.db and creates the six local tables the first time it is used.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "mydata.db";
    public static final String TABLE_NAME = "t_Product";
    public static final String CONFIG_PARAM = "t_ConfigParam";
    public static final String TABLE_USER = "t_User";
    public static final String TABLE_COMPANY = "t_Company";
    public static final String TABLE_PRODUCT_EPC = "t_ProductEPC";
    public static final String TABLE_PRODUCT_EPC_REQUEST = "t_ProductEPC_Request";
    /**
     * Raising VERSION makes existing installs run onUpgrade on their next open.
     */
    public final static Integer VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.d("DatabaseHelper", "DatabaseHelper onCreate");
        StringBuffer sBuffer = new StringBuffer();
        StringBuffer sBuffer2 = new StringBuffer();
        StringBuffer sBuffer3 = new StringBuffer();
        StringBuffer sBuffer4 = new StringBuffer();
        StringBuffer sBuffer5 = new StringBuffer();
        StringBuffer sBuffer6 = new StringBuffer();
        sBuffer.append("CREATE TABLE [" + TABLE_NAME + "] (");
        sBuffer.append("[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        sBuffer.append("[skuCode] TEXT,");
        sBuffer.append("[name] TEXT);");

        sBuffer2.append("CREATE TABLE [" + CONFIG_PARAM + "] (");
        sBuffer2.append("[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        sBuffer2.append("[url] TEXT, ");
        sBuffer2.append("[lastUpdate] TEXT);");

        sBuffer3.append("CREATE TABLE [" + TABLE_COMPANY + "] (");
        sBuffer3.append("[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        sBuffer3.append("[companyId] INTEGER, ");
        sBuffer3.append("[chiName] TEXT, ");
        sBuffer3.append("[engName] TEXT); ");

        sBuffer4.append("CREATE TABLE [" + TABLE_USER + "] (");
        sBuffer4.append("[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        sBuffer4.append("[loginId] TEXT, ");
        sBuffer4.append("[name] TEXT, ");
        sBuffer4.append("[token] TEXT, ");
        sBuffer4.append("[tokenValidTime] TEXT);");

        sBuffer5.append("CREATE TABLE [" + TABLE_PRODUCT_EPC + "] (");
        sBuffer5.append("[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        sBuffer5.append("[productId] INTEGER, ");
        sBuffer5.append("[code] TEXT); ");

        sBuffer6.append("CREATE TABLE [" + TABLE_PRODUCT_EPC_REQUEST + "] (");
        // There is no AUTOINCREMENT here, unlike the other tables. An insert without an id gets
        // max(rowid)+1, so ids of deleted rows can be reused.
        sBuffer6.append("[id] INTEGER NOT NULL PRIMARY KEY , ");
        sBuffer6.append("[productId] INTEGER, ");
        sBuffer6.append("[code] TEXT); ");

        // Each CREATE runs in its own execSQL call because execSQL runs a single statement.
        sqLiteDatabase.execSQL(sBuffer.toString());
        sqLiteDatabase.execSQL(sBuffer2.toString());
        sqLiteDatabase.execSQL(sBuffer3.toString());
        sqLiteDatabase.execSQL(sBuffer4.toString());
        sqLiteDatabase.execSQL(sBuffer5.toString());
        sqLiteDatabase.execSQL(sBuffer6.toString());

        // Seeds config row id 1 with the default API url and lastUpdate. It must run after
        // t_ConfigParam is created. VALUES fills all three columns in order, so adding a column
        // means changing this insert.
        sqLiteDatabase.execSQL("INSERT INTO " + CONFIG_PARAM + " VALUES(1, 'https://demo.example/eas/api/MainApi', '2015-04-01 00:00:00');");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        LogUtils.d("DatabaseHelper,DatabaseHelper onUpgrade");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + CONFIG_PARAM);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPANY);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT_EPC);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT_EPC_REQUEST);
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {

        super.onOpen(db);
        LogUtils.d("DatabaseHelper,DatabaseHelper onOpen");

    }

}
