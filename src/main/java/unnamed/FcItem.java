/*
 * Serializable holder for one friend-circle photo's id, file name and path.
 */
package unnamed;

import java.io.Serializable;

/**
 * 朋友圈照片：imageName 为图片文件名，path 为相对路径（拼在图片服务器地址后）。
 */
public class FcItem implements Serializable {
    public String id;
    public String imageName;
    public String path;
}
