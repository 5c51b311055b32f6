/*
 * Acts as the app-wide Glide module: it leaves Glide's default components unchanged, only logging
 * before and after registration, and keeps parsing of manifest-declared modules enabled so those
 * modules are still loaded.
 */
package cn.veldelor.lib_base.glide

import android.content.Context
import cn.veldelor.lib_base.utils.LogCatUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class GlideModuleExt : AppGlideModule() {
    /**
     * 注册组件，可以在这里替换默认的加载器
     */
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        LogCatUtils.d("AppGlideModule", "registerComponents 被调用")
        LogCatUtils.d("AppGlideModule", "registerComponents 完成")
    }

    /**
     * 是否解析AndroidManifest.xml
     */
    override fun isManifestParsingEnabled(): Boolean = true
}
