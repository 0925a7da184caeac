// Stand-in for the Xiaomi push SDK logger interface (com.xiaomi.channel.commonutils.logger.LoggerInterface);
// no registry serves the SDK.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content);

    void log(String content, Throwable t);

    void setTag(String tag);
}
