// Stand-in for SQLCipher for Android (net.sqlcipher), whose native library runs on Android only:
// the hook called around keying a database. Android's own SQLite has no key step, so the
// stand-in calls both methods around opening the file.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
