/*
 * Passes the injected context, url and title to TTDelegateActivity.f and reports success right
 * away.
 */
package com.evdador.action;

import android.content.Context;

import com.evdador.callback.ActionCallback;
import com.evdador.handler.ActionHandler;
import com.evdador.inject.InjectParam;
import com.evdador.inject.Injectable;
import com.evdador.meta.Metadata;
import com.bytedance.sdk.openadsdk.core.activity.base.TTDelegateActivity;

import java.util.Map;

/**
 * H5页面展示
 */
@Injectable
@Metadata(value = {0, 1, 55, 25})
public class WebPageAction implements ActionHandler {

    @InjectParam(scope = "ALL", key = "context")
    public Context context;

    /**
     * 打开url
     */
    @InjectParam(scope = "ALL", key = "url")
    public String url;

    /**
     * 传递过来的标题
     */
    @InjectParam(scope = "ALL", key = "title")
    public String title;

    @Override
    public boolean handle(Map<String, Object> inputMap, Map<String, Object> outputMap,
                          ActionCallback callback) {
        // The url, title and context are passed on exactly as injected, without any check. Success
        // and true follow whatever values they hold.
        TTDelegateActivity.f(context, url, title);
        callback.onSuccess(outputMap);
        return true;
    }
}
