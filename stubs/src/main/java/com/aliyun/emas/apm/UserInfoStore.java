// Stands for the APM SDK's UserInfoStore: the user id and nick sent with reports.
package com.aliyun.emas.apm;

public final class UserInfoStore {
    private static volatile String userId;
    private static volatile String userNick;

    private UserInfoStore() {
    }

    public static void setUser(String id, String nick) {
        userId = id;
        userNick = nick;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getUserNick() {
        return userNick;
    }
}
