/*
 * Runs one of two static AudioPlayerManager actions on the captured manager: type 0 handles the
 * end of the sleep timer, and any other type runs the auto-resume check.
 */
package cn.veldelor.lib_base;

/**
 * 音频播放任务类（实现Runnable接口）
 * 按任务类型执行睡眠定时结束处理或自动恢复检查
 */
public final class AudioPlayerTask implements Runnable {
  public final int taskType;

  public final AudioPlayerManager manager;

  public AudioPlayerTask(AudioPlayerManager manager, int taskType) {
    this.taskType = taskType;
    this.manager = manager;
  }

  @Override
  public final void run() {
    switch (taskType) {
      case 0:
        AudioPlayerManager.handleSleepTimerFinished(manager);
        break;
      default:
        AudioPlayerManager.checkAutoResume(manager);
    }
  }
}
