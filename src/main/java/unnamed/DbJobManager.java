package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs database jobs one after another on a worker thread. */
public class DbJobManager {
    private final SQLiteDatabase db;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public DbJobManager(SQLiteDatabase db) {
        this.db = db;
    }

    public void submit(final JobBase job) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                job.run(db);
            }
        });
    }

    /** A delete of the rows of a table that match a where clause. */
    public static class JobBase {
        public final String table;
        public final String whereClause;
        public final String[] whereArgs;

        public JobBase(String table, String whereClause, String[] whereArgs) {
            this.table = table;
            this.whereClause = whereClause;
            this.whereArgs = whereArgs;
        }

        /** Returns the number of rows deleted. */
        public int run(SQLiteDatabase db) {
            return db.delete(table, whereClause, whereArgs);
        }
    }
}
