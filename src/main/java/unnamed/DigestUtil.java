package unnamed;

/**
 * HashUtil 的另一个名字.
 */
public class DigestUtil extends HashUtil {
}
