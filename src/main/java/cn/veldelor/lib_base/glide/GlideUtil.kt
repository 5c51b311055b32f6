/*
 * Wraps Glide loads that fill an ImageView or return a Bitmap through a callback. Each URL load
 * builds RequestOptions that cache both the source data and the decoded result on disk, then runs
 * Glide.with(context).load(...).apply(...).into(...). Every URL first passes through
 * normalizeRemoteUrl, which upgrades http to https for two specific hosts; loads from local
 * resources skip that step. Corner radii are given either in dp, converted by dp2px, or as raw
 * pixels. Placeholder and error drawables are set only for non-zero resource IDs.
 */
package cn.veldelor.lib_base.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

object GlideUtil {

    /**
     * 清理磁盘缓存（可选）
     */
    fun clearDiskCache(context: Context) {
        // Glide allows disk clearing only off the main thread, so a new thread runs it. This
        // method returns before clearing finishes, and nothing reports when it is done.
        Thread {
            Glide.get(context).clearDiskCache()
        }.start()
    }

    /**
     * 清理内存缓存（可选）
     */
    fun clearMemoryCache(context: Context) {
        // Glide requires memory clearing on the main thread, so call this from the UI thread.
        Glide.get(context).clearMemory()
    }

    /**
     * 工具方法：dp 转 px
     */
    private fun dp2px(context: Context, dp: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Null, blank, https and other-host URLs are returned unchanged. The scheme check is
     * case-sensitive, but the host check ignores case, so an http link to either listed host gets
     * the same remainder with https in front.
     */
    private fun normalizeRemoteUrl(url: String?): String? {
        if (url.isNullOrBlank()) return url
        if (!url.startsWith("http://")) return url
        val withoutScheme = url.substring("http://".length)
        if (withoutScheme.startsWith("qtfm.cn", ignoreCase = true) ||
            withoutScheme.startsWith("qingting.fm", ignoreCase = true)
        ) {
            return "https://$withoutScheme"
        }
        return url
    }

    /**
     * 加载不带圆角的图片
     */
    fun loadImage(
        context: Context,
        url: String?,
        imageView: ImageView,
        @DrawableRes placeholder: Int = 0,
        @DrawableRes error: Int = 0
    ) {
        // This is a plain load with no transformation, and it states explicitly that memory
        // caching stays on.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(false)

        // 仅当有效资源 ID 时设置占位图
        if (placeholder != 0) options.placeholder(placeholder)
        // 仅当有效资源 ID 时设置错误图
        if (error != 0) options.error(error)

        // Glide.with binds the request to the context's lifecycle. into() cancels any earlier
        // request on the same ImageView, so a reused view shows only the latest URL.
        Glide.with(context)
            .load(normalizeRemoteUrl(url))
            .apply(options)
            .into(imageView)
    }

    fun loadImageWithRadius(
        context: Context,
        url: String?,
        imageView: ImageView,
        radius: Int = 10,
        @DrawableRes placeholder: Int = 0,
        @DrawableRes error: Int = 0
    ) {
        // radius is in dp, with a default of 10. CenterCrop runs before RoundedCorners, so the
        // corners are cut on the cropped bitmap. Glide's RoundedCorners rejects a radius of 0 or
        // less, so radius 0 throws.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(
                CenterCrop(),
                RoundedCorners(dp2px(context, radius))
            )

        if (placeholder != 0) {
            options.placeholder(placeholder)
        }
        if (error != 0) {
            options.error(error)
        }

        Glide.with(context)
            .load(normalizeRemoteUrl(url))
            .apply(options)
            .into(imageView)
    }

    /**
     * 加载带圆角的图片
     * @param context 上下文
     * @param url 图片URL
     * @param imageView 目标ImageView
     * @param radiusPx 圆角半径（单位：像素px，无默认值）
     * @param placeholder 占位图资源ID（0表示无占位图）
     * @param error 错误图资源ID（0表示无错误图）
     */
    fun loadImageWithRadiusPx(
        context: Context,
        url: String?,
        imageView: ImageView,
        radiusPx: Int,
        @DrawableRes placeholder: Int = 0,
        @DrawableRes error: Int = 0
    ) {
        // This uses the same crop-then-round order, but radiusPx is used as given with no dp
        // conversion. It must still be greater than 0.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(
                // 裁剪：填充ImageView并裁剪多余部分
                CenterCrop(),
                // 圆角：直接使用传入的px值（无dp转换，无默认值）
                RoundedCorners(radiusPx)
            )

        // 设置占位图（无效ID（0）则不设置）
        if (placeholder != 0) {
            options.placeholder(placeholder)
        }

        // 设置错误图（无效ID（0）则不设置）
        if (error != 0) {
            options.error(error)
        }

        // 加载图片并应用配置
        Glide.with(context)
            .load(normalizeRemoteUrl(url))
            .apply(options)
            .into(imageView)
    }

    /**
     * 加载带圆角的图片
     * @param context 上下文
     * @param url 图片URL
     * @param imageView 目标ImageView
     * @param radiusPx 圆角半径（单位：像素px，无默认值）
     * @param placeholder 占位图资源ID（0表示无占位图）
     * @param error 错误图资源ID（0表示无错误图）
     */
    // CENTER_INSIDE
    fun loadImageWithRadiusPxNoCrop(
        context: Context,
        url: String?,
        imageView: ImageView,
        radiusPx: Int,
        @DrawableRes placeholder: Int = 0,
        @DrawableRes error: Int = 0
    ) {
        // This overwrites any scaleType set in the layout. CenterInside only shrinks images larger
        // than the target and never crops, and FIT_XY then stretches the rounded result to the
        // view's bounds.
        imageView.scaleType = ImageView.ScaleType.FIT_XY

        // 配置Glide：不裁剪，仅加载并应用圆角
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(
                // 不裁剪图片，保持原始比例
                CenterInside(),
                // 圆角：直接使用传入的px值
                RoundedCorners(radiusPx)
            )

        // 设置占位图和错误图
        if (placeholder != 0) {
            options.placeholder(placeholder)
        }
        if (error != 0) {
            options.error(error)
        }

        // 加载图片到ImageView
        Glide.with(context)
            .load(normalizeRemoteUrl(url))
            .apply(options)
            .into(imageView)
    }


    /**
     * 加载内置资源图片（无圆角）
     * 适用于项目内理（drawable/ mipmap/ 资源文件夹下的图片）
     * @param context 上下文
     * @param resId 资源ID（如 R.drawable.ic_image）
     * @param imageView 目标ImageView
     */
    fun loadLocalImage(
        context: Context,
        @DrawableRes resId: Int,
        imageView: ImageView
    ) {
        // 直接用资源ID加载，无需缓存策略（资源图片无需网络缓存）
        Glide.with(context)
            .load(resId) // 加载本地异源ID
            .into(imageView)
    }

    /**
     * CircleCrop alone scales the image, centres it and cuts a circle whose diameter is the
     * target's shorter side, so no separate CenterCrop is added.
     */
    fun loadCircleImage(
        context: Context,
        url: String?,
        imageView: ImageView,
        @DrawableRes placeholder: Int = 0,
        @DrawableRes error: Int = 0
    ) {
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(
                CircleCrop()
            )

        if (placeholder != 0) {
            options.placeholder(placeholder)
        }
        if (error != 0) {
            options.error(error)
        }

        Glide.with(context)
            .load(normalizeRemoteUrl(url))
            .apply(options)
            .into(imageView)
    }

    /**
     * 灵活加载带圆角的图片
     * 支持自定义每个角的圆角大小（单位：dp）
     * @param context 上下文
     * @param url 图片URL
     * @param imageView 目标ImageView
     * @param topLeft 左上角圆角半径
     * @param topRight 右上角圆角半径
     * @param bottomLeft 左下角圆角半径
     * @param bottomRight 右下角圆角半径
     * @param placeholder 占位图资源ID（0表示无占位图）
     * @param error 错误图资源ID（0表示无错误图）
     */
    fun loadImageWithRadius(
        context: Context,
        url: String?,
        imageView: ImageView,
        topLeft: Int = 0,
        topRight: Int = 0,
        bottomLeft: Int = 0,
        bottomRight: Int = 0,
        @DrawableRes placeholder: Int = 0,
        @DrawableRes error: Int = 0
    ) {
        // 构建支持多角圆角的变换
        val transform = MultiTransformation(
            CenterCrop(), // 填充ImageView并裁剪多余部分
            RoundedCornersTransformation(
                dp2px(context, topLeft).toFloat(),
                dp2px(context, topRight).toFloat(),
                dp2px(context, bottomLeft).toFloat(),
                dp2px(context, bottomRight).toFloat()
            )
        )

        // The MultiTransformation above applies CenterCrop and then the per-corner mask,
        // converting each corner from dp on its own; corners left at 0 stay square. Passing a
        // named argument such as topLeft selects this overload.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(transform)

        if (placeholder != 0) {
            options.placeholder(placeholder)
        }
        if (error != 0) {
            options.error(error)
        }

        Glide.with(context)
            .load(normalizeRemoteUrl(url))
            .apply(options)
            .into(imageView)
    }

    /**
     * 加载图片并返回Bitmap对象（异步）
     * @param context 上下文（ApplicationContext或Activity上下文，避免内存泄漏）
     * @param url 图片URL or Uri
     * @param callback 加载完成回调，返回Bitmap（null表示请求被清除）
     */
    fun loadImageAsBitmap(
        context: Context,
        url: String?,
        callback: (Bitmap?) -> Unit
    ) {
        // A CustomTarget built without sizes requests the image at its original size, so large
        // images arrive unscaled.
        Glide.with(context)
            .asBitmap() // 关键：转换为Bitmap请求
            .load(normalizeRemoteUrl(url))
            .into(object : CustomTarget<Bitmap>() {
                // 加载成功：通过回调返回Bitmap
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // The bitmap stays owned by Glide, so callers should not recycle it.
                    callback(resource)
                }

                // 请求被清除：返回null
                override fun onLoadCleared(placeholder: Drawable?) {
                    // This runs when the request is cleared, for example when the context's
                    // lifecycle ends. After null arrives, the earlier bitmap must not be used. A
                    // failed load triggers neither override here, so the callback is not called.
                    callback(null)
                }
            })
    }
}
