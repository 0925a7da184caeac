// Stand-in for the Apache Weex SDK (com.taobao.weex): engine options (none are used here).
package com.taobao.weex;

public class InitConfig {
    public static class Builder {
        public InitConfig build() {
            return new InitConfig();
        }
    }
}
