package unnamed;

/** Modules whose log files can be uploaded (StatisticsUtil.uploadModuleLogs). */
public enum LogModule {
    IM, ONLOC, CONF
}
