/*
 * Describes a job on a given table whose where clause selects rows with status 2, bound as a
 * string argument; the builder also replaces the default tag with a descriptive label.
 */
package unnamed;

public class DeleteUploadedJob extends DbJobManager.JobBase {
    public String tag = "MessageDeleteJob";

    public DeleteUploadedJob(String table, String whereClause, String[] whereArgs, String tag) {
        super(table, whereClause, whereArgs);
        this.tag = tag;
    }

    public static DeleteUploadedJob buildDeleteJob(String table) {
        String whereClause = "status = ?";
        String[] whereArgs = {
                String.valueOf(2)
        };
        DeleteUploadedJob job = new DeleteUploadedJob(table, whereClause, whereArgs,
                "a job build to delete uploaded job");

        return job;
    }
}
