package unnamed;

/**
 * 登录后把排队的上报 (统计记录) 发出去.
 */
public class PendingTaskFlusher {

    public static void flush() {
        StatisticsUtil.flush();
    }
}
