// Stand-in for the Sigmob common SDK's Database (its insert builder type).
package com.czhj.sdk.common;

public class Database {
    public static class SQLiteBuider {
        public static class Insert {}
    }
}
