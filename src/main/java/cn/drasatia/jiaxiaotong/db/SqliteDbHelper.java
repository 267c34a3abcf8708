/*
 * Stores received messages in a local SQLite table, jxt_msg, and runs SQL statements whose result
 * rows come back as DataMap objects. The constructor opens one database handle, and every method
 * shares it. Because the class is AutoCloseable and SQLiteOpenHelper supplies close(), it can be
 * used in try-with-resources. insertMessage and setMessageReaded write through executeSql, and
 * getUnreadMessageCount reads through getDataRow. Every column is text, so the is_read flag is
 * compared against the strings '0' and '1'.
 */
package cn.drasatia.jiaxiaotong.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.drasatia.jiaxiaotong.bean.MessageBean;
import cn.drasatia.jiaxiaotong.core.AppConfig;

import hdz.base.DataMap;
import hdz.db.DbSqlBuilder;

import java.util.ArrayList;
import java.util.List;

public class SqliteDbHelper extends SQLiteOpenHelper implements AutoCloseable {

    private static final String DATABASE_NAME = "jxt3.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * All queries and updates use this handle; getReadableDatabase returns a writable database
     * when it can, and the update methods need that.
     */
    SQLiteDatabase sqLiteDatabase;

    public SqliteDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening the database here runs onCreate the first time a new database file is used, so
        // the table exists before any other method runs.
        sqLiteDatabase = this.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE if EXISTS jxt_msg");
        db.execSQL("CREATE TABLE IF NOT EXISTS jxt_msg(" +
                "id VARCHAR(36) PRIMARY KEY," +
                "from_user_id VARCHAR(36)," +
                "to_user_id VARCHAR(36)," +
                "msg_title VARCHAR(128)," +
                "msg_content VARCHAR(512)," +
                "msg_receive_time VARCHAR(20)," +
                "msg_send_time VARCHAR(20)," +
                "msg_uri VARCHAR(512)," +
                "is_read VARCHAR(2)" +")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

    }

    /**
     * Binds objs to the statement's placeholders and prints the SQL first. Any exception is
     * printed and turned into false instead of being thrown, and callers in this class ignore that
     * result.
     */
    public boolean executeSql(String sql, Object[] objs) {
        boolean result = false;
        try {
            System.out.println("execSQL:" + sql);
            sqLiteDatabase.execSQL(sql, objs);
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Returns only the first row, mapped from column name to value with SQL NULL stored as an
     * empty string. It returns null when the query yields no rows, and the cursor is closed on
     * both paths.
     */
    public DataMap getDataRow(String sql, String[] strings) {
        try (Cursor cursor = sqLiteDatabase.rawQuery(sql, strings)) {
            int count = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                DataMap dataRow = new DataMap();
                for (int vi = 0; vi < count; vi++) {
                    String name = cursor.getColumnName(vi);
                    String value = cursor.getString(cursor.getColumnIndex(name));
                    dataRow.put(name, value == null ? "" : value);
                }
                return dataRow;
            }
        }
        return null;
    }

    /**
     * Maps each row the same way as getDataRow but collects all of them, so an empty result gives
     * an empty list, not null.
     */
    public List<DataMap> getDataList(String sql, String[] strings) {
        List<DataMap> dataList = new ArrayList<>();
        try (Cursor cursor = sqLiteDatabase.rawQuery(sql, strings)) {
            int count = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                DataMap dataRow = new DataMap();
                for (int vi = 0; vi < count; vi++) {
                    String name = cursor.getColumnName(vi);
                    String value = cursor.getString(cursor.getColumnIndex(name));
                    dataRow.put(name, value == null ? "" : value);
                }
                dataList.add(dataRow);
            }
        }
        return dataList;
    }

    public void setMessageReaded(MessageBean messageBean) {
        executeSql("update jxt_msg set is_read ='1' where id=?", new Object[]{messageBean.getId()});
    }

    /**
     * Each column gets a ? placeholder, and its parameter is added in the same order, so the two
     * must stay in step when columns are added.
     */
    public void insertMessage(MessageBean messageBean) {
        List<Object> listParam = new ArrayList<>();
        DbSqlBuilder sqlBuilder = new DbSqlBuilder("jxt_msg");
        // Without an id, sender or recipient, the message is dropped with only a console note.
        if (messageBean.getId() == null || messageBean.getFromUserId() == null || messageBean.getToUserId() == null) {
            System.out.println("消息缺少必须参数！");
            return;
        }
        sqlBuilder.bindNewColumnValue("id", "?", DbSqlBuilder.DataType_Number);
        listParam.add(messageBean.getId());
        sqlBuilder.bindNewColumnValue("from_user_id", "?", DbSqlBuilder.DataType_Number);
        listParam.add(messageBean.getFromUserId());
        sqlBuilder.bindNewColumnValue("to_user_id", "?", DbSqlBuilder.DataType_Number);
        // The stored recipient is AppConfig.user_id, not the bean's own to-user value, so it
        // matches the filter in getUnreadMessageCount.
        listParam.add(AppConfig.user_id);
        if (messageBean.getMsgTitle() != null) {
            sqlBuilder.bindNewColumnValue("msg_title", "?", DbSqlBuilder.DataType_Number);
            listParam.add(messageBean.getMsgTitle());
        }
        if (messageBean.getMsgContent() != null) {
            sqlBuilder.bindNewColumnValue("msg_content", "?", DbSqlBuilder.DataType_Number);
            listParam.add(messageBean.getMsgContent());
        }
        if (messageBean.getMsgSendTime() != null) {
            sqlBuilder.bindNewColumnValue("msg_send_time", "?", DbSqlBuilder.DataType_Number);
            listParam.add(messageBean.getMsgSendTime());
        }
        if (messageBean.getMsgReceiveTime() != null) {
            sqlBuilder.bindNewColumnValue("msg_receive_time", "?", DbSqlBuilder.DataType_Number);
            listParam.add(messageBean.getMsgReceiveTime());
        }
        if (messageBean.getMsgUri() != null) {
            sqlBuilder.bindNewColumnValue("msg_uri", "?", DbSqlBuilder.DataType_Number);
            listParam.add(messageBean.getMsgUri());
        }
        if (messageBean.getIsRead() != null) {
            sqlBuilder.bindNewColumnValue("is_read", "?", DbSqlBuilder.DataType_Number);
            listParam.add(messageBean.getIsRead());
        }
        String sql = sqlBuilder.getSqlForInsert(null);
        // id is the primary key, so SQLite rejects a second insert with the same id, and
        // executeSql swallows that error.
        executeSql(sql, listParam.toArray());
    }

    /**
     * count(1) always yields exactly one row, so getDataRow does not return null here; the count
     * is read from column c with 0 as the getInt default.
     */
    public int getUnreadMessageCount() {
        DataMap map = getDataRow("select count(1) c from jxt_msg where to_user_id=? and is_read='0'", new String[]{
                AppConfig.user_id});
        return map.getInt("c", 0);
    }
}
