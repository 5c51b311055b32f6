/*
 * Holds the settings the APM SDK starts with: app credentials, the Application, the component
 * classes to enable, per-product option objects, optional user and channel tags, and a debug flag.
 * Instances come only from Builder.build, which checks the optional strings and the product
 * options before calling the private constructor. Length and duplicate errors throw in a
 * debuggable app but are tolerated in release, where over-long strings are dropped and duplicate
 * options are kept. isOnline reads the manifest meta-data once and caches the answer.
 */
package com.aliyun.emas.apm;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.emas.apm.util.CommonUtils;
import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * APM的配置参数
 */
public class ApmOptions {
    private final String appKey;
    private final String appSecret;
    private final String appRsaSecret;
    private final Application application;
    /**
     * Component classes in the order they were added; duplicates are not filtered here or in
     * build.
     */
    private final List<Class<? extends BaseComponent>> components;
    private final String userId;
    private final String userNick;
    private final String channel;
    private final boolean openDebug;
    /**
     * Null means not yet computed; the first isOnline call fills it and later calls reuse it.
     */
    private Boolean onlineCache = null;
    private final List<ApmProductOptions> productOptions;

    /**
     * Collects values through setters that return the builder for chaining. Apart from the key and
     * secret setters, which fail fast on empty input, nothing is checked until build.
     */
    public static final class Builder {
        private String appKey;
        private String appSecret;
        private String appRsaSecret;
        private Application application;
        private String userId;
        private String userNick;
        private String channel;
        /**
         * Starts empty, so a builder with no addComponent calls yields options with an empty
         * component list.
         */
        List<Class<? extends BaseComponent>> components = new ArrayList<>();
        private List<ApmProductOptions> productOptions = new ArrayList<>();
        private boolean openDebug = false;

        public Builder() {
        }

        /**
         * 添加一个检测器
         * @param component 检测器的Class
         */
        @NonNull
        public Builder addComponent(@NonNull Class<? extends BaseComponent> component) {
            components.add(component);
            return this;
        }

        /**
         * 检测器的额外参数
         *
         * @param options 实现类
         * @param <T>     实现类Class的泛型
         */
        @NonNull
        public <T extends ApmProductOptions> Builder addProductOptions(@NonNull T options) {
            productOptions.add(options);
            return this;
        }

        /**
         * 创建{@link ApmOptions} 对象
         * <p>
         *
         * @return The new {@link ApmOptions} object.
         */
        @NonNull
        public ApmOptions build() {
            // TextUtils.isEmpty treats null as empty, so only non-empty values over 128 chars
            // fail. A 129-char userId throws in a debuggable app, while in release it becomes null
            // and getUserId then returns null.
            if (!TextUtils.isEmpty(userId) && userId.length() > 128) {
                if (CommonUtils.isDebuggable(application)) {
                    throw new IllegalArgumentException("userId is longer than 128 char");
                } else {
                    // 抹掉该字段
                    userId = null;
                }
            }
            if (!TextUtils.isEmpty(userNick) && userNick.length() > 128) {
                if (CommonUtils.isDebuggable(application)) {
                    throw new IllegalArgumentException("userNick is longer than 128 char");
                } else {
                    // 抹掉该字段
                    userNick = null;
                }
            }

            if (!TextUtils.isEmpty(channel) && channel.length() > 128) {
                if (CommonUtils.isDebuggable(application)) {
                    throw new IllegalArgumentException("channel is longer than 128 char");
                } else {
                    // 抹掉该字段
                    channel = null;
                }
            }

            // Duplicates are found by runtime class, not by equals, so two instances of one
            // options class count as a duplicate even when their values differ.
            Set<Class<? extends ApmProductOptions>> optionsSet = new HashSet<>();
            // 检测是否重复添加参数
            for (ApmProductOptions product : productOptions) {
                if (optionsSet.contains(product.getClass())) {
                    if (CommonUtils.isDebuggable(application)) {
                        throw new IllegalArgumentException(product.getClass() + " added more than once");
                    } else {
                        //release 不做任何处理,避免影响主流程
                    }
                } else {
                    // In release a repeated class is neither recorded again nor removed, so both
                    // instances stay in productOptions and reach the built options.
                    optionsSet.add(product.getClass());
                }
            }

            // appKey, the secrets and application are passed on as set; build itself does not
            // check them for null. Application is read here only when a length or duplicate check
            // fails.
            return new ApmOptions(application, appKey, appSecret, appRsaSecret, components, userId, userNick, channel, openDebug, productOptions);
        }

        /**
         * 开启Debug模式
         * <p>
         *
         * @param openDebug true表示打开，false表示关闭
         * @return The same instance of the builder as passed in.
         */
        @NonNull
        public Builder openDebug(boolean openDebug) {
            this.openDebug = openDebug;
            return this;
        }

        /**
         * 设置Appkey信息
         * <p>
         *
         * @param appKey The app key.
         * @return The same instance of the builder as passed in.
         */
        @NonNull
        public Builder setAppKey(@NonNull String appKey) {
            // checkNotEmpty throws at call time on empty input, so a rejected value never replaces
            // the one already held.
            this.appKey = Preconditions.checkNotEmpty(appKey, "AppKey must be set.");
            return this;
        }

        /**
         * 设置appRsaSecret信息
         * <p>
         *
         * @param appRsaSecret The app appRsaSecret.
         * @return The same instance of the builder as passed in.
         */
        @NonNull
        public Builder setAppRsaSecret(@NonNull String appRsaSecret) {
            this.appRsaSecret = Preconditions.checkNotEmpty(appRsaSecret, "AppRsaSecret must be set.");
            return this;
        }

        /**
         * 设置Appsecret信息
         * <p>
         *
         * @param appSecret The app appSecret.
         * @return The same instance of the builder as passed in.
         */
        @NonNull
        public Builder setAppSecret(@NonNull String appSecret) {
            this.appSecret = Preconditions.checkNotEmpty(appSecret, "AppSecret must be set.");
            return this;
        }

        /**
         * Sets the Android {@link Application} object.
         * <p>
         *
         * @param application The Android {@link Application} object.
         * @return The same instance of the builder as passed in.
         */
        @NonNull
        public Builder setApplication(@NonNull Application application) {
            this.application = application;
            return this;
        }

        /**
         * 设置渠道标识
         * <p>
         *
         * @param channel channel
         * @return The same instance of the builder as passed in.
         */
        @NonNull
        public Builder setChannel(@NonNull String channel) {
            this.channel = channel;
            return this;
        }

        /**
         * 用户ID
         * <p>
         *
         * @param userId 用户ID 最大长度128
         */
        @NonNull
        public Builder setUserId(@Nullable String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 用户昵称
         * <p>
         *
         * @param userNick 用户昵称 最大长度128
         */
        @NonNull
        public Builder setUserNick(@Nullable String userNick) {
            this.userNick = userNick;
            return this;
        }

        /**
         * The two lists are taken by reference from the source options rather than copied, so
         * addComponent or addProductOptions on this builder also changes the lists of those
         * options.
         */
        public Builder(@NonNull ApmOptions options) {
            this.application = options.getApplication();
            this.appKey = options.getAppKey();
            this.appSecret = options.getAppSecret();
            this.appRsaSecret = options.getAppRsaSecret();
            this.components = options.getComponents();
            this.userId = options.getUserId();
            this.userNick = options.getUserNick();
            this.channel = options.getChannel();
            this.productOptions = options.getProductOptions();
            this.openDebug = options.isOpenDebug();
        }
    }

    /**
     * Reached only through Builder.build, after its length and duplicate checks have run.
     */
    private ApmOptions(@NonNull Application application,
                       @NonNull String appKey,
                       @NonNull String appSecret,
                       @NonNull String appRsaSecret,
                       @NonNull List<Class<? extends BaseComponent>> components,
                       @Nullable String userId,
                       @Nullable String userNick,
                       @Nullable String channel,
                       boolean openDebug,
                       @NonNull List<ApmProductOptions> productOptions) {
        this.application = application;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.appRsaSecret = appRsaSecret;
        this.components = components;
        this.userId = userId;
        this.userNick = userNick;
        this.channel = channel;
        this.openDebug = openDebug;
        this.productOptions = productOptions;
    }

    /**
     * APM 账号下的应用的AppKey
     */
    @NonNull
    public String getAppKey() {
        return appKey;
    }

    /**
     * APM 账号下的应用的AppRsaSecret
     */
    @Nullable
    public String getAppRsaSecret() {
        return appRsaSecret;
    }

    /**
     * APM 账号下的应用的AppSecret
     */
    @NonNull
    public String getAppSecret() {
        return appSecret;
    }

    /**
     * 返回应用的 Application
     */
    @NonNull
    public Application getApplication() {
        return application;
    }

    /**
     * 返回包名
     */
    @NonNull
    public String getApplicationId() {
        // Read from the Application on each call rather than stored at build time.
        return application.getPackageName();
    }

    /**
     * 返回渠道号
     */
    @Nullable
    public String getChannel() {
        return channel;
    }

    /**
     * 返回检测器列表
     */
    @NonNull
    public List<Class<? extends BaseComponent>> getComponents() {
        return components;
    }

    /**
     * 返回检测器的参数表
     */
    @NonNull
    public List<ApmProductOptions> getProductOptions() {
        return productOptions;
    }

    /**
     * 返回用户ID
     */
    @Nullable
    public String getUserId() {
        return userId;
    }

    /**
     * 返回用户Nick
     */
    @Nullable
    public String getUserNick() {
        return userNick;
    }

    /**
     * 是否是线上环境
     */
    public boolean isOnline() {
        // The cache is set to true before the lookup, so every early exit (no PackageManager,
        // package not found) reports online.
        if (onlineCache != null) {
            return onlineCache;
        } else {
            onlineCache = true;
        }
        PackageManager pm = application.getPackageManager();
        if (pm == null) {
            return onlineCache;
        }
        try {
            int flags = PackageManager.GET_META_DATA;
            ApplicationInfo info = pm.getApplicationInfo(application.getPackageName(), flags);
            // Only an explicit meta-data entry changes the default. For example,
            // emas_apm_pre_enable set to true gives false (not online); with the key absent the
            // result stays true.
            if (info != null && info.metaData != null && info.metaData.containsKey("emas_apm_pre_enable")) {
                onlineCache = !info.metaData.getBoolean("emas_apm_pre_enable");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return onlineCache;

    }

    /**
     * 是否开启调试模式
     */
    public boolean isOpenDebug() {
        return openDebug;
    }
}
