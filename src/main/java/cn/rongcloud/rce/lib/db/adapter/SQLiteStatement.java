/*
 * Passes binding, insert execution and closing to the wrapped platform statement. Bind indexes
 * start at 1 as in SQLite, values must be bound before executeInsert, and after close the
 * statement must not be used again.
 */
package cn.rongcloud.rce.lib.db.adapter;

/**
 * android.database.sqlite.SQLiteStatement 的包装
 */
public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    public SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public void close() {
        statement.close();
    }
}
