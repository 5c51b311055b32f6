/*
 * Wraps single platform calls in static methods: starting a foreground service, building and
 * setting up the media-playback notification channel, setting or clearing color-space and config
 * fields on BitmapFactory.Options, opening a MediaMuxer on a file descriptor, and turning on
 * unbuffered-I/O detection in a StrictMode thread-policy builder. The methods share no state and
 * act only on their arguments, so the caller sets the order, such as applying the description and
 * lock-screen setters to a channel that createMediaPlaybackChannel returned.
 */
package app.media.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.MediaMuxer;
import android.os.StrictMode;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * 平台API辅助方法
 * 处理通知渠道、BitmapFactory选项、MediaMuxer和StrictMode操作
 */
public abstract class MediaNotificationHelper {
    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static void setChannelLockscreenPublic(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    /**
     * 创建媒体播放的通知渠道
     */
    public static NotificationChannel createMediaPlaybackChannel() {
        // Returns a new channel object on every call, each with the same fixed id and low
        // importance. Description and lock-screen visibility are left to the separate setters.
        return new NotificationChannel(
                "media_playback_channel",
                "音频播放",
                NotificationManager.IMPORTANCE_LOW
        );
    }

    public static void clearPreferredColorSpace(BitmapFactory.Options bitmapOptions) {
        bitmapOptions.inPreferredColorSpace = null;
    }

    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static void clearOutConfig(BitmapFactory.Options bitmapOptions) {
        bitmapOptions.outConfig = null;
    }

    public static void clearOutColorSpace(BitmapFactory.Options bitmapOptions) {
        bitmapOptions.outColorSpace = null;
    }

    /**
     * 创建MediaMuxer（输出格式 3）
     */
    public static MediaMuxer createMediaMuxer(FileDescriptor fd) throws IOException {
        // The output format is passed as the constant 3. The muxer writes to the given descriptor,
        // and the constructor's IOException reaches the caller.
        return new MediaMuxer(fd, 3);
    }

    public static void enableUnbufferedIoDetection(StrictMode.ThreadPolicy.Builder threadPolicyBuilder) {
        threadPolicyBuilder.detectUnbufferedIo();
    }

    public static void setChannelDescription(NotificationChannel channel) {
        channel.setDescription("音频播放通知");
    }
}
