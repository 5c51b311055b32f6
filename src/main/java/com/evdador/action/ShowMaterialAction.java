/*
 * Shows the injected material through PopupHelper.show and reports success. When the context or
 * material is missing, it reports failure with a null second argument instead.
 */
package com.evdador.action;

import android.content.Context;

import com.evdador.callback.ActionCallback;
import com.evdador.handler.ActionHandler;
import com.evdador.inject.InjectParam;
import com.evdador.inject.Injectable;
import com.evdador.meta.Metadata;
import com.evdador.model.MaterialMeta;
import com.evdador.popup.PopupHelper;

import java.util.Map;

@Injectable
@Metadata(value = {0, 1, 55, 176})
public class ShowMaterialAction implements ActionHandler {
    /**
     * 上下文Context
     */
    @InjectParam(scope = "ALL", key = "context")
    public Context context;

    /**
     * 素材数据
     */
    @InjectParam(scope = "ALL", key = "material_meta")
    public MaterialMeta materialMeta;

    @Override
    public boolean handle(Map<String, Object> inputMap, Map<String, Object> outputMap,
                          ActionCallback callback) {
        // Either field being null counts as a failure, yet true is still returned, so the outcome
        // travels only through the callback.
        if (materialMeta == null || context == null) {
            callback.onFailure(outputMap, null);
            return true;
        }


        // This point is reached only when both the context and the material are non-null.
        PopupHelper.show(context, materialMeta);


        callback.onSuccess(outputMap);
        return true;
    }
}
