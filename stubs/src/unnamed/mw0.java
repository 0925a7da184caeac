// Stand-in for the HMS task completion listener (com.huawei.hmf.tasks.OnCompleteListener, kept
// under its obfuscated name mw0 as the first commit calls it); no registry serves HMS.
package unnamed;

public interface mw0<T> {
    void onComplete(qw0<T> task);
}
