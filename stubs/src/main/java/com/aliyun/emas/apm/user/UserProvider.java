// Stands for the APM SDK's UserProvider: the current user's id and nick.
package com.aliyun.emas.apm.user;

public interface UserProvider {
    String getUserId();

    String getUserNick();
}
