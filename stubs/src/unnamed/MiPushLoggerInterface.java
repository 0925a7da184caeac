// Stand-in for the Xiaomi push SDK logger interface (com.xiaomi.channel.commonutils.logger.LoggerInterface);
// no registry serves the SDK.
package unnamed;

public interface MiPushLoggerInterface {
    void log(String content);

    void log(String content, Throwable t);

    void setTag(String tag);
}
