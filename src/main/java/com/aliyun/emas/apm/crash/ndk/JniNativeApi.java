/*
 * Connects the app to the libcrash-analysis native crash library in two phases. initialize stores
 * the data directory in a shared static field, builds an APK path list and a native library search
 * path list from the package info, loads the library once and passes both lists to nativeInit.
 * When native code later calls onNativeCrash, memory info and the crashing thread's Java stack are
 * written as JSON files into that data directory, and then the registered handler is notified. The
 * static appContext, dataPath and nativeHandler fields are shared between these phases, so the
 * constructor and initialize must run before a crash is reported. The crashing thread is found by
 * reading its kernel name from /proc and matching it against live Java threads, falling back to
 * the main thread.
 */
package com.aliyun.emas.apm.crash.ndk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeHandler;
import com.aliyun.emas.apm.crash.internal.Logger;
import com.aliyun.emas.apm.util.MemInfoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JNI NativeApi implementation. It gets the paths the native code needs to access APKs
 * using Java, and then sends them to a shared library over JNI.
 */
class JniNativeApi implements NativeApi {
  /**
   * Used by addDynamicFeatureApks to list verified split APKs.
   */
  public static final FilenameFilter apkFilter = new ApkFileFilter();
  public static volatile Context appContext;
  public static volatile boolean nativeLoaded;
  public static volatile boolean loadAttempted;
  public static volatile String dataPath;
  public static volatile CrashAnalysisNativeHandler nativeHandler;

  public JniNativeApi(@Nullable Context context) {
    // Falls back to the given context when it has no application context.
    Context ctx = context != null ? context.getApplicationContext() : null;
    appContext = ctx != null ? ctx : context;
  }

  /**
   * Only the name is checked, case-insensitively, so "Feature.APK" matches and the directory
   * argument is unused.
   */
  public static boolean isApkFile(File file, String name) {
    return name.toLowerCase().endsWith(".apk");
  }

  @Nullable
  public static File getWritableDataDir(@NonNull String tag) {
    String path = dataPath;
    if (TextUtils.isEmpty(path)) {
      Logger.getLogger().d("Empty dataPath for " + tag);
      return null;
    }

    File dir = new File(path);
    if (!dir.exists() || !dir.isDirectory()) {
      Logger.getLogger().d("DataPath not found or not a directory for " + tag + " -> " + path);
      return null;
    }

    if (!dir.canWrite()) {
      Logger.getLogger().d("DataPath not writable for " + tag + " -> " + path);
      return null;
    }

    return dir;
  }

  // Flags passed to getPackageInfo when composing the library paths.
  public static int getBufferSize() {
    return 9216;
  }

  /**
   * Returns a constant true, so composeLibraryPaths always adds split and verified dynamic feature
   * APKs.
   */
  public static boolean shouldIncludeDynamicFeatures() {
    return true;
  }

  /**
   * Triggered by native crash handling
   */
  public static void writeMemInfo() {
    File dataDir = getWritableDataDir("meminfo");
    if (dataDir == null) {
      return;
    }
    String json;
    try {
      json = new MemInfoUtils().getMemInfoJson().toString();
    } catch (Throwable t) {
      Logger.getLogger().d("Collection failed in native crash; writing empty JSON", t);
      json = "{}";
    }
    writeFileContent(new File(dataDir, "memory_info"), json, "meminfo");
  }

  /**
   * Called from the JNI native handler when a native crash is detected.
   *
   * @param tid native thread id of the crashing thread.
   */
  @Keep
  public static void onNativeCrash(int tid) {
    Logger.getLogger().d("Handling native crash via JNI native bridge. tid=" + tid);
    // Order is fixed: memory info, then the Java stack, then the handler, so both files are on
    // disk before the handler runs.
    writeMemInfo();
    writeJavaStack(tid);
    if (nativeHandler != null) {
      nativeHandler.onNativeCaught();
    }
  }

  @Override
  public void setNativeHandler(CrashAnalysisNativeHandler handler) {
    nativeHandler = handler;
  }

  public static boolean loadNativeLibrary() {
    // Unlocked fast path once a load has been tried; the lock below ensures loadLibrary runs at
    // most once even with concurrent callers.
    if (loadAttempted) {
      return nativeLoaded;
    }
    synchronized (JniNativeApi.class) {
      if (!loadAttempted) {
        boolean result = false;
        try {
          System.loadLibrary("crash-analysis");
          result = true;
        } catch (UnsatisfiedLinkError e) {
          Logger.getLogger().e(
            "libcrash-analysis could not be loaded. This APK may not have been "
              + "compiled for this device's architecture. NDK crashes will not be reported to ApmCrashAnalysis:\n"
              + e.getLocalizedMessage());
        }
        // nativeLoaded is written before loadAttempted so a thread taking the unlocked fast path
        // never sees loadAttempted true with a stale result.
        nativeLoaded = result;
        loadAttempted = true;
        return result;
      }
      return nativeLoaded;
    }
  }

  public static void writeJavaStack(int tid) {
    // A non-positive tid cannot name a thread, so nothing is written.
    if (tid <= 0) {
      Logger.getLogger().d("Invalid tid for java stack capture: " + tid);
      return;
    }
    File dataDir = getWritableDataDir("javastack");
    if (dataDir == null) {
      return;
    }
    String stackJson = captureJavaStack(tid);
    if (TextUtils.isEmpty(stackJson)) {
      Logger.getLogger().d("No Java stack captured for tid=" + tid);
      return;
    }
    // Each write replaces the previous .javastack file.
    writeFileContent(new File(dataDir, ".javastack"), stackJson, "javastack");
  }

  @Override
  public boolean initialize(
    @NonNull final String dataPath,
    @NonNull final AssetManager assetManager,
    final boolean ucrashEnabled) {
    // Stored before any other step, so crash-time writers can find the directory even if library
    // loading or nativeInit fails.
    JniNativeApi.dataPath = dataPath;

    final String[] libraryPaths = composeLibraryPaths(Build.CPU_ABI);
    // composeLibraryPaths returns two entries or throws, so this check only guards the indexing
    // below.
    if (libraryPaths.length < 2) {
      return false;
    }
    String path = libraryPaths[0];
    String libraryPath = libraryPaths[1];
    boolean initialized = false;
    if (loadNativeLibrary()) {
      // nativeInit receives four strings in this fixed order: the APK path list, the library
      // search path list, the data directory, and "1" or "0" for ucrashEnabled.
      initialized = nativeInit(new String[]{path, libraryPath, dataPath, ucrashEnabled ? "1" : "0"}, assetManager);
    }
    return initialized;
  }

  public static void writeFileContent(File file, String text, String tag) {
    FileOutputStream is = null;
    try {
      is = new FileOutputStream(file, false);
      is.write(text.getBytes("UTF-8"));
      is.write('\n');
      // Syncing forces the bytes to storage before the crashing process can exit.
      is.getFD().sync();
    } catch (Throwable t) {
      Logger.getLogger().d("Write failed in native crash for " + tag, t);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  @Nullable
  public static String captureJavaStack(int tid) {
    // Snapshot of every live Java thread; a purely native thread will have no entry here.
    Map<Thread, StackTraceElement[]> stacks = Thread.getAllStackTraces();
    if (stacks == null || stacks.isEmpty()) {
      return null;
    }
    // Linux truncates a thread's comm name to 15 characters, which is why findThread also matches
    // by prefix.
    String targetName = readThreadName(tid);
    Thread target = findThread(stacks, tid, targetName);
    if (target == null) {
      Logger.getLogger().d("Unable to find Java thread for tid=" + tid + " name=" + targetName);
      return null;
    }
    StackTraceElement[] frames = stacks.get(target);
    if (frames == null || frames.length == 0) {
      Logger.getLogger().d("Empty Java stack for thread " + target.getName());
      return null;
    }
    try {
      // Produces {"name": thread name, "frames": [one object per frame, top first]}.
      JSONObject root = new JSONObject();
      root.put("name", target.getName());
      JSONArray jsonFrames = new JSONArray();
      for (StackTraceElement frame : frames) {
        jsonFrames.put(frameToJson(frame));
      }
      root.put("frames", jsonFrames);
      return root.toString();
    } catch (JSONException e) {
      Logger.getLogger().d("Failed to serialize Java stack JSON", e);
      return null;
    }
  }

  @Nullable
  public static Thread findThread(
    Map<Thread, StackTraceElement[]> stacks,
    int tid,
    @Nullable String targetName) {
    // Exact name match wins first; then the first thread whose name starts with the comm name, so
    // "NetworkDispatcher-1" matches the truncated "NetworkDispatch".
    if (!TextUtils.isEmpty(targetName)) {
      for (Thread t : stacks.keySet()) {
        if (targetName.equals(t.getName())) {
          return t;
        }
      }
      for (Thread t : stacks.keySet()) {
        String name = t.getName();
        if (name != null && name.startsWith(targetName)) {
          return t;
        }
      }
    }
    // Reached when the name is empty or nothing matched.
    return findThreadById(tid, targetName);
  }

  public static JSONObject frameToJson(StackTraceElement frame) throws JSONException {
    JSONObject obj = new JSONObject();
    // pc and importance are constants for Java frames; offset carries the line number, and
    // negative values such as -2 for native methods become 0.
    obj.put("pc", 0);
    obj.put("symbol", formatFrameName(frame));
    obj.put("file", nullToEmpty(frame.getFileName()));
    obj.put("offset", Math.max(0, frame.getLineNumber()));
    obj.put("importance", 4);
    return obj;
  }

  @NonNull
  public static String formatFrameName(StackTraceElement frame) {
    String className = frame.getClassName();
    String methodName = frame.getMethodName();
    if (TextUtils.isEmpty(className)) {
      return nullToEmpty(methodName);
    }
    if (TextUtils.isEmpty(methodName)) {
      return className;
    }
    return className + "." + methodName;
  }

  public static String nullToEmpty(@Nullable String s) {
    return s == null ? "" : s;
  }

  @Nullable
  public static String readThreadName(int tid) {
    // Any read failure, or an empty file, gives null, which sends findThread straight to
    // findThreadById.
    File f = new File("/proc/self/task/" + tid + "/comm");
    try (BufferedReader br = new BufferedReader(new FileReader(f))) {
      String line = br.readLine();
      return line != null ? line.trim() : null;
    } catch (IOException e) {
      return null;
    }
  }

  public static String getVersionString(PackageInfo packageInfo) {
    // getLongVersionCode exists only from API 28; the result names the splitcompat version
    // directory.
    return Build.VERSION.SDK_INT >= 28
      ? Long.toString(packageInfo.getLongVersionCode())
      : Integer.toString(packageInfo.versionCode);
  }

  public static void addDynamicFeatureApks(List<String> paths, PackageInfo packageInfo) {
    ApplicationInfo info = packageInfo.applicationInfo;
    // Installed split APKs from the package manager.
    if (info.splitSourceDirs != null) {
      Collections.addAll(paths, info.splitSourceDirs);
    }

    // {dataDir}/files/splitcompat/{versionCode}/verified-splits/*.apk
    File verifiedDir =
      new File(info.dataDir, "files/splitcompat/" + getVersionString(packageInfo) + "/verified-splits");

    if (!verifiedDir.exists()) {
      Logger.getLogger().d("No dynamic features found at " + verifiedDir.getAbsolutePath());
      return;
    }

    // listFiles returns null on an I/O error, which is handled as no files.
    File[] files = verifiedDir.listFiles(apkFilter);
    if (files == null) {
      files = new File[0];
    }
    Logger.getLogger().d("Found " + files.length + " APKs in " + verifiedDir.getAbsolutePath());
    for (File file : files) {
      Logger.getLogger().d("Adding " + file.getName() + " to classpath.");
      paths.add(file.getAbsolutePath());
    }
  }

  public static boolean matchesPackageName(@Nullable String targetPackage) {
    if (TextUtils.isEmpty(targetPackage) || appContext == null) {
      return false;
    }
    String packageName = appContext.getPackageName();
    if (TextUtils.isEmpty(packageName)) {
      return false;
    }
    if (packageName.equals(targetPackage)) {
      return true;
    }
    // Suffix matching in either direction: package "com.example.myapp" with target "example.myapp"
    // returns true.
    return packageName.endsWith(targetPackage) || targetPackage.endsWith(packageName);
  }

  @Nullable
  public static Thread findThreadById(int tid, @Nullable String targetName) {
    Thread mainThread = getMainThread();
    if (mainThread == null) {
      return null;
    }
    // On Linux the main thread's tid equals the process id.
    int pid = android.os.Process.myPid();
    if (tid == pid) {
      return mainThread;
    }
    // A thread name that matches the package name is also taken to be the main thread.
    if (!TextUtils.isEmpty(targetName) && matchesPackageName(targetName)) {
      return mainThread;
    }
    return null;
  }

  @Nullable
  public static Thread getMainThread() {
    Looper mainLooper = Looper.getMainLooper();
    if (mainLooper != null) {
      return mainLooper.getThread();
    }
    return null;
  }

  /**
   * Generates the library paths passed to the native code by
   * {@link #initialize(String, AssetManager, boolean)}. The first entry joins the APK and
   * shared library paths, the second joins the native library search paths.
   *
   * @param currentCpuAbi The {@link Build#CPU_ABI} for the current loaded APK.
   */
  public String[] composeLibraryPaths(String currentCpuAbi) {
    PackageInfo packageInfo;
    try {
      // A missing package is rethrown unchecked and propagates out of initialize.
      packageInfo =
        appContext
          .getPackageManager()
          .getPackageInfo(appContext.getPackageName(), getBufferSize());
    } catch (PackageManager.NameNotFoundException e) {
      Logger.getLogger().e("Unable to compose package paths", e);
      throw new RuntimeException(e);
    }

    // Order of the first entry: base APK, then split and verified dynamic feature APKs, then
    // shared library files.
    List<String> mappable = new ArrayList<>(10);
    mappable.add(packageInfo.applicationInfo.sourceDir);
    if (shouldIncludeDynamicFeatures()) {
      addDynamicFeatureApks(mappable, packageInfo);
    }
    if (packageInfo.applicationInfo.sharedLibraryFiles != null) {
      Collections.addAll(mappable, packageInfo.applicationInfo.sharedLibraryFiles);
    }

    List<String> scannable = new ArrayList<>(10);
    // Parent of nativeLibraryDir, so each ABI directory is a sibling, e.g. "lib/arm64-v8a" plus
    // the short alias "lib/arm64" when CPU_ABI is "arm64-v8a".
    File nativeDir = new File(packageInfo.applicationInfo.nativeLibraryDir).getParentFile();
    if (nativeDir != null) {
      scannable.add(new File(nativeDir, currentCpuAbi).getPath());
      // arm64 is tested before arm because "arm64..." also starts with "arm"; "armeabi-v7a" gets
      // the "arm" alias.
      if (currentCpuAbi.startsWith("arm64")) {
        scannable.add(new File(nativeDir, "arm64").getPath());
      } else if (currentCpuAbi.startsWith("arm")) {
        scannable.add(new File(nativeDir, "arm").getPath());
      }
    }
    for (String filename : mappable) {
      if (filename.endsWith(".apk")) {
        // Points inside the APK's zip, e.g. "base.apk!/lib/arm64-v8a", for libraries stored
        // uncompressed in the APK.
        final String expandedPath = filename + "!/lib/" + currentCpuAbi;
        scannable.add(expandedPath);
      }
    }
    scannable.add(System.getProperty("java.library.path"));
    scannable.add(packageInfo.applicationInfo.nativeLibraryDir);

    // Each list is joined with File.pathSeparator, ":" on Android.
    return new String[]{TextUtils.join(File.pathSeparator, mappable), TextUtils.join(File.pathSeparator, scannable)};
  }

  /**
   * Implemented in libcrash-analysis, so it can only be called after loadNativeLibrary succeeds.
   */
  private native boolean nativeInit(
    @NonNull String[] paths, @NonNull Object mngr);

  private static final class ApkFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String filename) {
      return isApkFile(dir, filename);
    }
  }
}
