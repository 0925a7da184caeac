/*
 * Holds one server call's outcome, filled in step by step by the request code. The outcome is a
 * status string compared with "0", a message, the extracted data and an objects array. getObject
 * returns the first element of objects, and getJson and getFileId are aliases for it. getUrl is
 * another view of data. getCode and getRemark fall back to status and message until they are set
 * on their own.
 */
package unnamed;

import java.util.List;

/**
 * 接口调用结果: status "0" 为成功, message 为服务器描述, data 为解析后的数据.
 * objects 保存原始返回(如 JSON 对象、文件 ID).
 */
public class ApiResult {

    public static final String SUCCESS = "0";

    private String status;
    private String message;
    private Object data;
    private String errorCode;
    private String code;
    private String remark;
    private Object result;
    private Object[] objects;
    private List<?> txtFiles;
    /** HTTP 响应码, 没有响应时为 0 */
    public int httpCode;

    public ApiResult() {
    }

    public ApiResult(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public boolean isSuccess() {
        // Calling equals on the constant means a null status is simply not a success, with no
        // exception.
        return SUCCESS.equals(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 返回码; 未单独设置时与 status 相同.
     */
    public String getCode() {
        // For example, status "0" with no setCode gives "0"; after setCode("E1") it gives "E1"
        // whatever the status.
        return code != null ? code : status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** 说明; 未单独设置时为服务器描述 (message) */
    public String getRemark() {
        // setRemark(null) restores the fallback to message, since only a non-null remark is
        // preferred.
        return remark != null ? remark : message;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object[] getObjects() {
        return objects;
    }

    public void setObjects(Object[] objects) {
        this.objects = objects;
    }

    /** 第一个附带对象 */
    public Object getObject() {
        // Null when objects is null or empty, so callers need no length checks.
        return objects != null && objects.length > 0 ? objects[0] : null;
    }

    /** 服务器返回的 JSON 对象(objects[0]) */
    public Object getJson() {
        return getObject();
    }

    /** 上传得到的文件 ID(objects[0]) */
    public Object getFileId() {
        return getObject();
    }

    /** 上传得到的下载地址(data) */
    public Object getUrl() {
        return data;
    }

    public List<?> getTxtFiles() {
        return txtFiles;
    }

    public void setTxtFiles(List<?> txtFiles) {
        this.txtFiles = txtFiles;
    }

    @Override
    public String toString() {
        // Only status, message and httpCode are printed; data and objects are left out of log
        // lines.
        return "ApiResult{status=" + status + ", message=" + message + ", httpCode=" + httpCode + "}";
    }
}
