// Stand-in for Huawei HMS Core (com.huawei.hms.common.ApiException), which no registry serves:
// the error type of HMS calls.
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
