// Stand-in for the HMS task completion listener (com.huawei.hmf.tasks.OnCompleteListener); no
// registry serves HMS.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
