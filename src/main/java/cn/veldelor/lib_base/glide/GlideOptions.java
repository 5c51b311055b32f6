/*
 * Extends Glide's RequestOptions so that every builder call returns GlideOptions instead of the
 * base type, which lets callers chain calls without casting. Static factories start from a new
 * instance and apply one setting. Six of them (center crop, center inside, circle crop, fit
 * center, no animation, no transformation) instead return a shared instance that is built lazily
 * and kept in a static field. Instance methods either cast the superclass result or store a typed
 * Option through set. Several public names forward to a second method that does the work, for
 * example centerCrop to centerCropOptions.
 */
package cn.veldelor.lib_base.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Preconditions;

/** @noinspection deprecation*/
public final class GlideOptions extends RequestOptions implements Cloneable {
  /**
   * Shared instances behind the six cached factories. Each stays null until its factory first runs
   * and is then reused for every later call.
   */
  @Nullable
  private static GlideOptions centerCropCache;

  @Nullable
  private static GlideOptions centerInsideCache;

  @Nullable
  private static GlideOptions circleCropCache;

  @Nullable
  private static GlideOptions fitCenterCache;

  @Nullable
  private static GlideOptions noAnimationCache;

  @Nullable
  private static GlideOptions noTransformationCache;

  /**
   * Unlike the cached factories, this factory and the uncached ones below build a fresh instance
   * on each call.
   */
  @NonNull
  @CheckResult
  public static GlideOptions bitmapTransform(@NonNull Transformation<Bitmap> bitmapTransformation) {
    return (new GlideOptions()).transform(bitmapTransformation);
  }

  @NonNull
  @CheckResult
  public static GlideOptions centerCropTransform() {
    if (centerCropCache == null) {
      // autoClone marks the shared instance so that later builder calls on it act on a copy and do
      // not change what other callers receive.
      centerCropCache = (new GlideOptions()).centerCrop().autoClone();
    }

    return centerCropCache;
  }

  @NonNull
  @CheckResult
  public static GlideOptions centerInsideTransform() {
    if (centerInsideCache == null) {
      centerInsideCache = (new GlideOptions()).centerInside().autoClone();
    }

    return centerInsideCache;
  }

  @NonNull
  @CheckResult
  public static GlideOptions circleCropTransform() {
    if (circleCropCache == null) {
      circleCropCache = (new GlideOptions()).circleCrop().autoClone();
    }

    return circleCropCache;
  }

  @NonNull
  @CheckResult
  public static GlideOptions decodeTypeOf(@NonNull Class<?> clazz) {
    return (new GlideOptions()).decode(clazz);
  }

  @NonNull
  @CheckResult
  public static GlideOptions diskCacheStrategyOf(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (new GlideOptions()).diskCacheStrategy(diskCacheStrategy);
  }

  @NonNull
  @CheckResult
  public static GlideOptions downsampleOf(@NonNull DownsampleStrategy downsampleStrategy) {
    return (new GlideOptions()).downsample(downsampleStrategy);
  }

  @NonNull
  @CheckResult
  public static GlideOptions encodeFormatOf(@NonNull Bitmap.CompressFormat compressFormat) {
    return (new GlideOptions()).encodeFormat(compressFormat);
  }

  /**
   * The 0 to 100 range is only an annotation. No check is made here before the value is stored.
   */
  @NonNull
  @CheckResult
  public static GlideOptions encodeQualityOf(@IntRange(from = 0L,to = 100L) int i) {
    return (new GlideOptions()).encodeQuality(i);
  }

  /**
   * The two errorOf overloads take either a drawable or a resource id, and each passes it straight
   * to error.
   */
  @NonNull
  @CheckResult
  public static GlideOptions errorOf(@Nullable Drawable drawable) {
    return (new GlideOptions()).error(drawable);
  }

  @NonNull
  @CheckResult
  public static GlideOptions errorOf(@DrawableRes int i) {
    return (new GlideOptions()).error(i);
  }

  @NonNull
  @CheckResult
  public static GlideOptions fitCenterTransform() {
    if (fitCenterCache == null) {
      fitCenterCache = (new GlideOptions()).fitCenter().autoClone();
    }

    return fitCenterCache;
  }

  @NonNull
  @CheckResult
  public static GlideOptions formatOf(@NonNull DecodeFormat decodeFormat) {
    return (new GlideOptions()).format(decodeFormat);
  }

  /**
   * The frame time goes through frame to frameOptions, which stores it under the video decoder's
   * target-frame option.
   */
  @NonNull
  @CheckResult
  public static GlideOptions frameOf(@IntRange(from = 0L) long longValue) {
    return (new GlideOptions()).frame(longValue);
  }

  @CheckResult
  @NonNull
  public static GlideOptions noAnimation() {
    if (noAnimationCache == null) {
      noAnimationCache = (new GlideOptions()).dontAnimate().autoClone();
    }

    return noAnimationCache;
  }

  @CheckResult
  @NonNull
  public static GlideOptions noTransformation() {
    if (noTransformationCache == null) {
      noTransformationCache = (new GlideOptions()).dontTransform().autoClone();
    }

    return noTransformationCache;
  }

  @CheckResult
  @NonNull
  public static <T> GlideOptions option(@NonNull Option<T> option, @NonNull T obj) {
    return (new GlideOptions()).set(option, obj);
  }

  /**
   * Both overloads end in the superclass override. The one-argument form uses the same value for
   * width and height, so overrideOf(200) asks for 200 by 200.
   */
  @NonNull
  @CheckResult
  public static GlideOptions overrideOf(int i, int i1) {
    return (new GlideOptions()).override(i, i1);
  }

  @NonNull
  @CheckResult
  public static GlideOptions overrideOf(int i) {
    return (new GlideOptions()).override(i);
  }

  @NonNull
  @CheckResult
  public static GlideOptions placeholderOf(@Nullable Drawable drawable) {
    return (new GlideOptions()).placeholder(drawable);
  }

  @NonNull
  @CheckResult
  public static GlideOptions placeholderOf(@DrawableRes int i) {
    return (new GlideOptions()).placeholder(i);
  }

  @CheckResult
  @NonNull
  public static GlideOptions priorityOf(@NonNull Priority priority) {
    return (new GlideOptions()).priority(priority);
  }

  @CheckResult
  @NonNull
  public static GlideOptions signatureOf(@NonNull Key key) {
    return (new GlideOptions()).signature(key);
  }

  @CheckResult
  @NonNull
  public static GlideOptions sizeMultiplierOf(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
    return (new GlideOptions()).sizeMultiplier(multiplier);
  }

  @NonNull
  @CheckResult
  public static GlideOptions skipMemoryCacheOf(boolean flag) {
    return (new GlideOptions()).skipMemoryCache(flag);
  }

  @CheckResult
  @NonNull
  public static GlideOptions timeoutOf(@IntRange(from = 0L) int i) {
    return (new GlideOptions()).timeout(i);
  }


  /**
   * Forwards to centerCropOptions, which calls the superclass. Every public method from here down
   * to transforms forwards to a helper in the same way.
   */
  @NonNull
  @CheckResult
  public GlideOptions centerCrop() {
    return centerCropOptions();
  }

  @NonNull
  @CheckResult
  public GlideOptions centerInside() {
    return centerInsideOptions();
  }

  /**
   * The helper sets the downsampler's hardware-config option to false and does not call a
   * superclass method.
   */
  @NonNull
  @CheckResult
  public GlideOptions disallowHardwareConfig() {
    return disallowHardwareConfigOptions();
  }

  /**
   * The helper sets only the GIF decoder's disable-animation option to true and does not call a
   * superclass method.
   */
  @NonNull
  @CheckResult
  public GlideOptions dontAnimate() {
    return dontAnimateOptions();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat compressFormat) {
    return encodeFormatOptions(compressFormat);
  }

  @NonNull
  @CheckResult
  public GlideOptions encodeQuality(@IntRange(from = 0L,to = 100L) int i) {
    return encodeQualityOptions(i);
  }

  @NonNull
  @CheckResult
  public GlideOptions fitCenter() {
    return fitCenterOptions();
  }

  @NonNull
  @CheckResult
  public GlideOptions format(@NonNull DecodeFormat decodeFormat) {
    return formatOptions(decodeFormat);
  }

  @NonNull
  @CheckResult
  public GlideOptions frame(@IntRange(from = 0L) long longValue) {
    return frameOptions(longValue);
  }

  @NonNull
  @CheckResult
  public GlideOptions optionalCircleCrop() {
    return optionalCircleCropOptions();
  }

  @NonNull
  @CheckResult
  public GlideOptions optionalTransform(@NonNull Transformation transformation) {
    return optionalTransformBitmap(transformation);
  }

  /**
   * Reaches override(i, i) through overrideSize.
   */
  @NonNull
  @CheckResult
  public GlideOptions override(int i) {
    return overrideSize(i);
  }

  @NonNull
  @CheckResult
  public GlideOptions timeout(@IntRange(from = 0L) int i) {
    return timeoutOptions(i);
  }

  /**
   * The array is passed on as the varargs parameter of transformsOptions, which hands it to the
   * deprecated superclass transforms.
   */
  @Deprecated
  @NonNull
  @CheckResult
  public GlideOptions transforms(@NonNull Transformation[] transformations) {
    return transformsOptions(transformations);
  }

  /**
   * This cast and the ones that follow assume the superclass returns this object or a clone of it.
   * Either one has the runtime type GlideOptions.
   */
  @NonNull
  @CheckResult
  public GlideOptions apply(@NonNull BaseRequestOptions<?> baseRequestOptions) {
    return (GlideOptions) super.apply(baseRequestOptions);
  }

  @NonNull
  public GlideOptions autoClone() {
    return (GlideOptions) super.autoClone();
  }

  @NonNull
  @CheckResult
  public GlideOptions centerCropOptions() {
    return (GlideOptions) super.centerCrop();
  }

  @NonNull
  @CheckResult
  public GlideOptions centerInsideOptions() {
    return (GlideOptions) super.centerInside();
  }

  @NonNull
  @CheckResult
  public GlideOptions circleCrop() {
    return (GlideOptions) super.circleCrop();
  }

  @NonNull
  @CheckResult
  public GlideOptions decode(@NonNull Class<?> clazz) {
    return (GlideOptions) super.decode(clazz);
  }

  /**
   * Stores Boolean.FALSE under the downsampler's hardware-config option, so decoded bitmaps do not
   * use the hardware configuration.
   */
  @NonNull
  @CheckResult
  public GlideOptions disallowHardwareConfigOptions() {
    return (GlideOptions) set(Downsampler.ALLOW_HARDWARE_CONFIG, Boolean.FALSE);
  }

  @NonNull
  @CheckResult
  public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
  }

  @NonNull
  @CheckResult
  public GlideOptions dontAnimateOptions() {
    return (GlideOptions) set(GifOptions.DISABLE_ANIMATION, Boolean.TRUE);
  }

  @NonNull
  @CheckResult
  public GlideOptions dontTransform() {
    return (GlideOptions) super.dontTransform();
  }

  @NonNull
  @CheckResult
  public GlideOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
    return (GlideOptions) super.downsample(downsampleStrategy);
  }

  @NonNull
  @CheckResult
  public GlideOptions encodeFormatOptions(@NonNull Bitmap.CompressFormat compressFormat) {
    // checkNotNull throws on a null format before anything is stored, so a null never reaches the
    // option.
    return (GlideOptions) set(BitmapEncoder.COMPRESSION_FORMAT, Preconditions.checkNotNull(compressFormat));
  }

  @NonNull
  @CheckResult
  public GlideOptions encodeQualityOptions(@IntRange(from = 0L,to = 100L) int i) {
    // The int is boxed to match the type of the compression-quality option.
    return (GlideOptions) set(BitmapEncoder.COMPRESSION_QUALITY, i);
  }

  @NonNull
  @CheckResult
  public GlideOptions fitCenterOptions() {
    return (GlideOptions) super.fitCenter();
  }

  @NonNull
  @CheckResult
  public GlideOptions formatOptions(@NonNull DecodeFormat decodeFormat) {
    // The null check runs first, so a null format fails before either option is set. The same
    // value then goes to both the bitmap downsampler and the GIF decoder, which keeps both decode
    // paths on one format.
    decodeFormat = (DecodeFormat) Preconditions.checkNotNull(decodeFormat);
    return (GlideOptions) set(Downsampler.DECODE_FORMAT, decodeFormat).set(GifOptions.DECODE_FORMAT, decodeFormat);
  }

  @NonNull
  @CheckResult
  public GlideOptions frameOptions(@IntRange(from = 0L) long longValue) {
    // The long is boxed for the video decoder's target-frame option. The non-negative range is
    // only an annotation.
    return (GlideOptions) set(VideoDecoder.TARGET_FRAME, longValue);
  }

  @Override
  public GlideOptions lock() {
    return (GlideOptions) super.lock();
  }

  @Override
  public GlideOptions onlyRetrieveFromCache(boolean flag) {
    return (GlideOptions) super.onlyRetrieveFromCache(flag);
  }

  @Override
  public GlideOptions optionalCenterCrop() {
    return (GlideOptions) super.optionalCenterCrop();
  }

  @Override
  public GlideOptions optionalCenterInside() {
    return (GlideOptions) super.optionalCenterInside();
  }

  @NonNull
  @CheckResult
  public GlideOptions optionalCircleCropOptions() {
    return (GlideOptions) super.optionalCircleCrop();
  }

  @Override
  public GlideOptions optionalFitCenter() {
    return (GlideOptions) super.optionalFitCenter();
  }

  @NonNull
  @CheckResult
  public GlideOptions optionalTransform(@NonNull Class resourceClass,
      @NonNull Transformation transformation) {
    // The raw Class and Transformation arguments are cast to their Object-typed forms to fit the
    // generic signature of optionalTypedTransform. The casts are unchecked, so matching the class
    // to the transformation is left to the caller.
    return optionalTypedTransform((Class<Object>) resourceClass, (Transformation<Object>) transformation);
  }

  @NonNull
  @CheckResult
  public GlideOptions priority(@NonNull Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  @NonNull
  @CheckResult
  public <T> GlideOptions set(@NonNull Option<T> option, @NonNull T t) {
    return (GlideOptions) super.set(option, t);
  }

  @NonNull
  @CheckResult
  public GlideOptions signature(@NonNull Key key) {
    return (GlideOptions) super.signature(key);
  }

  @CheckResult
  @NonNull
  public GlideOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @CheckResult
  @NonNull
  public GlideOptions skipMemoryCache(boolean skip) {
    return (GlideOptions) super.skipMemoryCache(skip);
  }

  @CheckResult
  @NonNull
  public GlideOptions theme(@Nullable Resources.Theme theme) {
    return (GlideOptions) super.theme(theme);
  }

  @CheckResult
  @NonNull
  public GlideOptions timeoutOptions(@IntRange(from = 0L) int i) {
    // Integer.valueOf boxes the value for the HTTP URL loader's timeout option, which is typed
    // Integer.
    return (GlideOptions) set(HttpGlideUrlLoader.TIMEOUT, Integer.valueOf(i));
  }

  @NonNull
  @CheckResult
  public GlideOptions transform(@NonNull Class resourceClass, @NonNull Transformation transformation) {
    // Uses the same unchecked casts as the raw optionalTransform and leads to transformTyped.
    return transformTyped((Class<Object>) resourceClass, (Transformation<Object>) transformation);
  }

  @Deprecated
  @SafeVarargs
  @NonNull
  @CheckResult
  public final GlideOptions transformsOptions(@NonNull Transformation<Bitmap> ... transformationArr)
  {
    // Hands the array to the superclass transforms. It is deprecated to match transforms above.
    return (GlideOptions) super.transforms(transformationArr);
  }

  @NonNull
  @CheckResult
  public GlideOptions useAnimationPool(boolean flag) {
    return (GlideOptions) super.useAnimationPool(flag);
  }

  @NonNull
  @CheckResult
  public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  /**
   * The copy keeps the runtime class, which is why narrowing it to GlideOptions holds.
   */
  @Override
  @CheckResult
  public GlideOptions clone() {
    return (GlideOptions) super.clone();
  }

  @NonNull
  @CheckResult
  public GlideOptions error(@Nullable Drawable drawable) {
    return (GlideOptions) super.error(drawable);
  }

  @NonNull
  @CheckResult
  public GlideOptions fallback(@Nullable Drawable drawable) {
    return (GlideOptions) super.fallback(drawable);
  }

  @NonNull
  @CheckResult
  public GlideOptions optionalTransformBitmap(@NonNull Transformation<Bitmap> transformation) {
    return (GlideOptions) super.optionalTransform(transformation);
  }

  @NonNull
  @CheckResult
  public GlideOptions override(int i, int i1) {
    return (GlideOptions) super.override(i, i1);
  }

  @NonNull
  @CheckResult
  public GlideOptions placeholder(@Nullable Drawable drawable) {
    return (GlideOptions) super.placeholder(drawable);
  }

  @NonNull
  @CheckResult
  public GlideOptions error(@DrawableRes int i) {
    return (GlideOptions) super.error(i);
  }

  @NonNull
  @CheckResult
  public GlideOptions fallback(@DrawableRes int i) {
    return (GlideOptions) super.fallback(i);
  }

  /**
   * Makes a square size by calling override with the same value twice, so 64 becomes override(64,
   * 64). It is where override(int) ends.
   */
  @NonNull
  @CheckResult
  public GlideOptions overrideSize(int i) {
    return (GlideOptions) override(i, i);
  }

  @NonNull
  @CheckResult
  public GlideOptions placeholder(@DrawableRes int i) {
    return (GlideOptions) super.placeholder(i);
  }

  @Override
  @SafeVarargs
  @NonNull
  @CheckResult
  public final GlideOptions transform(@NonNull Transformation<Bitmap>... transformations)
  {
    return (GlideOptions) super.transform(transformations);
  }

  /**
   * Receives the cast calls from the raw optionalTransform and passes the class and transformation
   * to the superclass unchanged.
   */
  @NonNull
  @CheckResult
  public <Y> GlideOptions optionalTypedTransform(@NonNull Class<Y> resourceClass,
      @NonNull Transformation<Y> transformation) {
    return (GlideOptions) super.optionalTransform(resourceClass, transformation);
  }

  @NonNull
  @CheckResult
  public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
    return (GlideOptions) super.transform(transformation);
  }

  
  /**
   * Receives the cast calls from the raw transform(Class, Transformation) and passes them to the
   * superclass unchanged.
   */
  @NonNull
  @CheckResult
  public <Y> GlideOptions transformTyped(@NonNull Class<Y> resourceClass,
      @NonNull Transformation<Y> transformation) {
    return (GlideOptions) super.transform(resourceClass, transformation);
  }
}
