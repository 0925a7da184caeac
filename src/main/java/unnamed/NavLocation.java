/*
 * Serializable navigation target holding coordinates and the source app's package, with both text
 * fields defaulting to empty strings.
 */
package unnamed;

import java.io.Serializable;

/**
 * 导航目的地（GCJ-02 坐标）与来源应用包名。
 */
public class NavLocation implements Serializable {
    public String packageName = "";
    public String name = "";
    public double latitude;
    public double longitude;
}
