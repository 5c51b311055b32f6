/*
 * Turns runtime state into crash-analysis report objects for an Android app. It builds a report
 * envelope with SDK, app and device identity and a session, and separate event records for Java
 * crashes, ANRs, lags, exit-info records, native crashes and custom exceptions. Each public event
 * builder reads the current screen orientation and builds an application section for that event
 * kind plus a device snapshot. For some kinds it also adds the text of /proc/self/status, gzipped
 * /proc/self/maps, the open file-descriptor list, process memory figures and gzipped recent
 * logcat. The constructor's collaborators live in final fields that every call shares, and two
 * nested holders supply a static CPU ABI code table and a compiled pattern.
 */
package com.aliyun.emas.apm.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;

import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.crash.internal.lag.LagInfo;
import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport;
import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;
import com.aliyun.emas.apm.util.MemInfoUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Holds no mutable state of its own, so the report and event builders can be called in any order.
 * Each call reads fresh system values when it runs.
 */
public class CrashReportAssembler {
    /**
     * Written into the Sdk section of every report envelope by buildSdk, together with the version
     * below.
     */
    private static final String FRAMEWORK_NAME = "crashAnalysis";
    private static final String FRAMEWORK_VERSION = "4.1.0";
    /**
     * Upper bound on logcat lines kept by readLogcat. When the dump is longer, the oldest lines
     * are dropped and the newest are kept.
     */
    private static final int MAX_LOGCAT_LINES = 1000;

    private final Context context;
    private final SessionInfo sessionInfo;
    private final AppConfig appConfig;
    private final FrameConverter frameConverter;
    /**
     * Used for the envelope's launch time and for buildCustomEvent's logcat window. buildEvent,
     * buildAnrEvent and buildLagEvent take their own StartupTime parameter, which shadows this
     * field inside those methods.
     */
    private final StartupTime startupTime;
    /**
     * Gates the OS version, device model and screen resolution in collectDevice. Each switch that
     * is off turns its value into an empty string rather than leaving it out.
     */
    private final PrivacySwitchProvider privacySwitch;

    public CrashReportAssembler(Context context,
                                SessionInfo sessionInfo,
                                AppConfig appConfig,
                                FrameConverter frameConverter,
                                StartupTime startupTime,
                                PrivacySwitchProvider privacySwitch) {
        this.context = context;
        this.sessionInfo = sessionInfo;
        this.appConfig = appConfig;
        this.frameConverter = frameConverter;
        this.startupTime = startupTime;
        this.privacySwitch = privacySwitch;
    }

    /**
     * Creates a fresh envelope and attaches a Session whose identifier is eventId and whose start
     * is launchTime. The envelope's own event id stays fixed at "crash", and a new random uuid is
     * made on every call.
     */
    public CrashAnalysisReport buildReport(final String eventId, final long launchTime) {
        return newReportBuilder()
                .setPayload(buildSession(eventId, launchTime))
                .build();
    }

    /**
     * Converts the throwable into a ThrowableInfo once, and both the thread list and the exception
     * chain read that same value. Only the types "java", "anr" and "lag" get proc status, maps,
     * descriptors, memory and logcat; any other type gets null for all five.
     */
    public CrashAnalysisReport.Session.Event buildEvent(final Throwable throwable, final Thread thread,
                                                        final String eventType, final long timestamp,
                                                        final int processImportance,
                                                        final int exceptionChainSizeLimit,
                                                        final boolean allThreadsRequired,
                                                        final StartupTime startupTime) {
        // Read once and passed to both the application and device sections, so the two parts of
        // one event always carry the same orientation.
        final int orientation = context.getResources().getConfiguration().orientation;

        final ThrowableInfo info = ThrowableInfo.from(throwable, frameConverter);

        return CrashAnalysisReport.Session.Event.builder()
                .setType(eventType)
                .setTimestamp(timestamp)
                .setApp(buildApplication(orientation, info, thread, processImportance,
                        exceptionChainSizeLimit, allThreadsRequired))
                .setDevice(buildDevice(orientation))
                .setStatus(procStatusForType(eventType))
                .setMaps(mapsForType(eventType))
                .setFileDescriptor(fdListForType(eventType))
                .setMemory(memoryForType(eventType))
                .setLogcat(logcatForType(eventType, startupTime))
                .build();
    }

    /**
     * Unlike buildEvent, there is no type check here: the proc files, descriptors, memory and
     * logcat are always requested, and the type is fixed to "anr".
     */
    public CrashAnalysisReport.Session.Event buildAnrEvent(final CrashAnalysisReport.AnrPayload payload,
                                                           final long timestamp,
                                                           final StartupTime startupTime) {
        final int orientation = context.getResources().getConfiguration().orientation;

        return CrashAnalysisReport.Session.Event.builder()
                .setType("anr")
                .setTimestamp(timestamp)
                .setApp(buildAnrApplication(orientation, payload))
                .setDevice(buildDevice(orientation))
                .setStatus(readProcStatus(true))
                .setMaps(readProcMaps(true))
                .setFileDescriptor(readFdList(true))
                .setMemory(collectMemory(true))
                .setLogcat(logcatForType("anr", startupTime))
                .build();
    }

    /**
     * Mirrors buildAnrEvent with the type fixed to "lag" and the lag payload placed in the
     * execution section. All five diagnostic reads are always requested.
     */
    public CrashAnalysisReport.Session.Event buildLagEvent(final CrashAnalysisReport.Session.Event.Application.Execution.LagPayload payload,
                                                           final long timestamp,
                                                           final StartupTime startupTime) {
        final int orientation = context.getResources().getConfiguration().orientation;

        return CrashAnalysisReport.Session.Event.builder()
                .setType("lag")
                .setTimestamp(timestamp)
                .setApp(buildLagApplication(orientation, payload))
                .setDevice(buildDevice(orientation))
                .setStatus(readProcStatus(true))
                .setMaps(readProcMaps(true))
                .setFileDescriptor(readFdList(true))
                .setMemory(collectMemory(true))
                .setLogcat(logcatForType("lag", startupTime))
                .build();
    }

    /**
     * Sets the type to "anr" but attaches only the application and device sections, with no proc,
     * memory or logcat data. exitInfo must be non-null because its timestamp is read directly;
     * process details come from the caller, not from a fresh lookup.
     */
    public CrashAnalysisReport.Session.Event buildExitEvent(final CrashAnalysisReport.ApplicationExitInfo exitInfo,
                                                            final CrashAnalysisReport.Session.Event.Application.ProcessDetails processDetails,
                                                            final List<CrashAnalysisReport.Session.Event.Application.ProcessDetails> appProcessDetails) {
        final int orientation = context.getResources().getConfiguration().orientation;

        return CrashAnalysisReport.Session.Event.builder()
                .setType("anr")
                .setTimestamp(exitInfo.getTimestamp())
                .setApp(buildExitApplication(orientation, toExitInfo(exitInfo), processDetails, appProcessDetails))
                .setDevice(buildDevice(orientation))
                .build();
    }

    /**
     * Accepts a null exitInfo. The event timestamp then falls back to the timestamp argument, and
     * toExitInfo passes the null through to the application section.
     */
    public CrashAnalysisReport.Session.Event buildNativeEvent(final long timestamp,
                                                              final CrashAnalysisReport.FilesPayload filesPayload,
                                                              final CrashAnalysisReport.ApplicationExitInfo exitInfo,
                                                              final CrashAnalysisReport.Session.Event.Application.ProcessDetails processDetails,
                                                              final List<CrashAnalysisReport.Session.Event.Application.ProcessDetails> appProcessDetails) {
        final int orientation = context.getResources().getConfiguration().orientation;

        return CrashAnalysisReport.Session.Event.builder()
                .setType("native")
                .setTimestamp(exitInfo != null ? exitInfo.getTimestamp() : timestamp)
                .setApp(buildNativeApplication(orientation, filesPayload, toExitInfo(exitInfo), processDetails, appProcessDetails))
                .setDevice(buildDevice(orientation))
                .build();
    }

    /**
     * Rebuilds the exit info field by field and always clears the build-id mapping, so the copy
     * carries everything except that mapping. A null input gives null.
     */
    private CrashAnalysisReport.ApplicationExitInfo toExitInfo(final CrashAnalysisReport.ApplicationExitInfo exitInfo) {
        if (exitInfo == null) {
            return null;
        }
        return CrashAnalysisReport.ApplicationExitInfo.builder()
                .setImportance(exitInfo.getImportance())
                .setProcessName(exitInfo.getProcessName())
                .setReasonCode(exitInfo.getReasonCode())
                .setTimestamp(exitInfo.getTimestamp())
                .setPid(exitInfo.getPid())
                .setPss(exitInfo.getPss())
                .setRss(exitInfo.getRss())
                .setTraceFile(exitInfo.getTraceFile())
                .setBuildIdMappingForArch(null)
                .build();
    }

    /**
     * The uuid is a random UUID with every non-alphanumeric character removed and then lowercased.
     * For example, 123E4567-E89B-12D3-A456-426614174000 becomes 123e4567e89b12d3a456426614174000.
     * The sample rate is always 1.0 and the launch time comes from the startupTime field.
     */
    private CrashAnalysisReport.Builder newReportBuilder() {
        return CrashAnalysisReport.builder()
                .setProtocolVersion("1.0")
                .setEventId("crash")
                .setUtdid(sessionInfo.utdid())
                .setSessionId(sessionInfo.sessionId())
                .setUuid(normalizeName(UUID.randomUUID().toString()))
                .setSdk(buildSdk())
                .setApp(buildApp())
                .setDevice(collectDevice())
                .setSampleRate(1.0d)
                .setLaunchTime(startupTime.getEpochMillis())
                .setPlatform("android");
    }

    private CrashAnalysisReport.App buildApp() {
        final boolean debuggable = isDebugBuild();
        return CrashAnalysisReport.App.builder()
                .setName(sessionInfo.appName())
                .setBuild(appConfig.build)
                .setVersion(appConfig.version)
                .setChannel(appConfig.channel)
                .setDebuggable(debuggable)
                .setDevelopmentPlatform(appConfig.platform.name())
                .setDevelopmentPlatformVersion(appConfig.platform.version())
                .setInstallerName(sessionInfo.installerName())
                .build();
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the app's ApplicationInfo flags. Any exception while
     * reading them is treated as a non-debuggable build.
     */
    private boolean isDebugBuild() {
        try {
            final ApplicationInfo applicationInfo = context.getApplicationInfo();
            return (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    private CrashAnalysisReport.Sdk buildSdk() {
        return CrashAnalysisReport.Sdk.builder()
                .setName(FRAMEWORK_NAME)
                .setVersion(FRAMEWORK_VERSION)
                .build();
    }

    private CrashAnalysisReport.Session buildSession(final String eventId, final long launchTime) {
        return CrashAnalysisReport.Session.builder()
                .setStartedAt(launchTime)
                .setIdentifier(eventId)
                .build();
    }

    /**
     * Strips each character the pattern matches, then lowercases with Locale.US so the result does
     * not depend on the device's language.
     */
    private String normalizeName(final String name) {
        return nonAlnumPattern().matcher(name).replaceAll("").toLowerCase(Locale.US);
    }

    /**
     * Returns the whole file as one string with lines joined by '\n'. Returns null when not
     * required, when the file is absent, or when reading throws IOException.
     */
    private String readProcStatus(final boolean required) {
        if (!required) {
            return null;
        }
        final File file = new File("/proc/self/status");
        if (!file.exists()) {
            return null;
        }

        try (final BufferedReader reader = new BufferedReader(new FileReader(file))) {
            final StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators, so each line gets '\n' appended again to rebuild
            // the original layout.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            // Remove the trailing '\n'
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\n') {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        } catch (IOException e) {
            // ignore
        }

        return null;
    }

    /**
     * Reads the same way as readProcStatus, but returns the joined text gzipped. A gzip failure is
     * an IOException too and ends in null.
     */
    private byte[] readProcMaps(final boolean required) {
        if (!required) {
            return null;
        }
        final File file = new File("/proc/self/maps");
        if (!file.exists()) {
            return null;
        }

        try (final BufferedReader reader = new BufferedReader(new FileReader(file))) {
            final StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            // Remove the trailing '\n'
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\n') {
                sb.deleteCharAt(sb.length() - 1);
            }
            // getBytes uses the platform default charset to encode the text before compression.
            return gzip(sb.toString().getBytes());
        } catch (IOException e) {
            // ignore
        }

        return null;
    }

    /**
     * Lists /proc/self/fd and resolves each entry with readlink, pairing the entry name with its
     * target path. Entries whose link cannot be read, or whose name or target is empty, are
     * skipped, so the list can come back empty. A missing, unreadable or empty directory gives
     * null instead.
     */
    private List<CrashAnalysisReport.Session.Event.FileDescriptor> readFdList(final boolean required) {
        if (!required) {
            return null;
        }
        final File procFdFile = new File("/proc/self/fd");
        if (!procFdFile.exists() || !procFdFile.isDirectory()) {
            return null;
        }
        // listFiles returns null when the directory cannot be listed, and that case is handled
        // together with an empty listing.
        final File[] files = procFdFile.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        final List<CrashAnalysisReport.Session.Event.FileDescriptor> fds = new ArrayList<>();
        for (final File file : files) {
            final String name = file.getName();
            try {
                final String target = Os.readlink(file.getAbsolutePath());
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(target)) {
                    fds.add(CrashAnalysisReport.Session.Event.FileDescriptor.builder()
                            .setName(name)
                            .setTarget(target)
                            .build());
                }
            } catch (ErrnoException e) {
                // ignore it
            }
        }
        return fds;
    }

    /**
     * Runs logcat in dump mode (-d) with threadtime format, starting at the startup time (-T). The
     * timestamp is formatted with SimpleDateFormat in the device's default time zone. Any
     * Throwable, including a failure to start the process, gives null.
     */
    private byte[] readLogcat(final boolean required, final StartupTime startupTime) {
        if (!required) {
            return null;
        }

        // -T takes a time string here, so logcat prints only entries at or after that moment. For
        // example, a startup at 09:15:02.120 local time becomes "2024-…-… 09:15:02.120" in the
        // format shown.
        final String[] command = new String[]{"logcat", "-d", "-v", "threadtime", "-T",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(startupTime.getEpochMillis())};
        final ProcessBuilder pb = new ProcessBuilder();
        pb.command(command);
        BufferedReader reader = null;
        try {
            final Process process = pb.start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            final StringBuilder sb = new StringBuilder();
            // Keep only the most recent lines
            final LinkedList<String> lines = new LinkedList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                lines.offer(line);
                if (lines.size() > MAX_LOGCAT_LINES) {
                    lines.poll();
                }
            }
            for (final String l : lines) {
                sb.append(l).append("\n");
            }
            // Unlike the proc readers, the final '\n' is kept. Empty output gives null rather than
            // a gzip of zero bytes.
            return sb.length() > 0 ? gzip(sb.toString().getBytes()) : null;
        } catch (Throwable t) {
            return null;
        } finally {
            DeviceUtils2.closeQuietly(reader);
        }
    }

    /**
     * Builds the device-identity section of the envelope. Brand, language, architecture, core
     * count, RAM, disk and the simulator, state and jailbroken flags are always collected.
     * Version, model and resolution depend on the privacy switch, and manufacturer and model class
     * are always empty strings.
     */
    private CrashAnalysisReport.Device collectDevice() {
        final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

        final int arch = cpuArchCode();
        final int cores = Runtime.getRuntime().availableProcessors();
        final long ram = DeviceUtils2.totalRam(context);
        // Both factors are widened to long before multiplying. For example, 1,000,000 blocks of
        // 4,096 bytes is 4,096,000,000, which is past the int range and would wrap if multiplied
        // as int.
        final long disk = (long) stat.getBlockCount() * (long) stat.getBlockSize();
        final boolean simulator = DeviceUtils2.simulator(context);
        final int state = DeviceUtils2.deviceState(context);
        return CrashAnalysisReport.Device.builder()
                .setVersion(privacySwitch.isCollectOsVersion()? Build.VERSION.RELEASE: "")
                .setBrand(Build.BRAND)
                .setModel(privacySwitch.isCollectDeviceModel()? Build.MODEL: "")
                .setOs("Android")
                .setLanguage(DeviceUtils2.language())
                .setResolution(privacySwitch.isCollectScreenResolution()? DeviceUtils2.resolution(context): "")
                .setArch(arch)
                .setCores(cores)
                .setRam(ram)
                .setDiskSpace(disk)
                .setSimulator(simulator)
                .setState(state)
                .setManufacturer("")
                .setModelClass("")
                .setJailbroken(DeviceUtils2.jailbroken(context))
                .build();
    }

    /**
     * Lowercases Build.CPU_ABI and looks it up in the static ABI table; an empty ABI or a name not
     * in the table yields the fallback code 7. For example, "ARM64-V8A" maps to 9, while "mips"
     * gets 7.
     */
    private static int cpuArchCode() {
        final String cpuAbi = Build.CPU_ABI;
        if (TextUtils.isEmpty(cpuAbi)) {
            return 7;
        }
        // The raw Map returns Object, hence the cast. Every value put into the table is an
        // Integer, so the cast holds.
        final Integer code = (Integer) cpuAbiIdMap().get(cpuAbi.toLowerCase(Locale.US));
        return code != null ? code : 7;
    }

    /**
     * Used only by buildEvent. Process details and the sibling process list are looked up fresh on
     * each call, and the execution section carries the thread dump and the exception chain.
     */
    private CrashAnalysisReport.Session.Event.Application buildApplication(final int orientation,
                                                                           final ThrowableInfo info,
                                                                           final Thread thread,
                                                                           final int processImportance,
                                                                           final int exceptionChainSizeLimit,
                                                                           final boolean allThreadsRequired) {
        final CrashAnalysisReport.Session.Event.Application.ProcessDetails processDetails = ProcessUtils2.currentProcessDetails(context);
        // The local named isForeground holds the value of isBackground(), and that value is what
        // setBackground receives below. It is a Boolean, so it may be null.
        final Boolean isForeground = AppLifecycleSubject.getInstance().isBackground();
        return CrashAnalysisReport.Session.Event.Application.builder()
                .setBackground(isForeground)
                .setCurrentProcessDetails(processDetails)
                .setAppProcessDetails(ProcessUtils2.appProcessDetails(context))
                .setUiOrientation(orientation)
                .setExecution(buildExecution(info, thread, processImportance,
                        exceptionChainSizeLimit, allThreadsRequired))
                .build();
    }


    /**
     * Used only by buildCustomEvent. It has the same shape as buildApplication, but its execution
     * holds just the exception described by the model, with no thread dump.
     */
    private CrashAnalysisReport.Session.Event.Application buildCustomApplication(final int orientation, final ExceptionModel exceptionModel) {
        final Boolean isBackground = AppLifecycleSubject.getInstance().isBackground();
        return CrashAnalysisReport.Session.Event.Application.builder()
                .setBackground(isBackground)
                .setCurrentProcessDetails(ProcessUtils2.currentProcessDetails(context))
                .setAppProcessDetails(ProcessUtils2.appProcessDetails(context))
                .setUiOrientation(orientation)
                .setExecution(buildCustomExecution(exceptionModel))
                .build();
    }

    /**
     * Derives the background flag from the current process importance instead of the lifecycle
     * subject. Any importance above 0 gives true unless it is exactly 100, which gives false, and
     * 0 or below gives null. For example, 200 gives true and 100 gives false. processDetails must
     * be non-null because getImportance is called on it.
     */
    private CrashAnalysisReport.Session.Event.Application buildAnrApplication(final int orientation, final CrashAnalysisReport.AnrPayload payload) {
        final CrashAnalysisReport.Session.Event.Application.ProcessDetails processDetails = ProcessUtils2.currentProcessDetails(context);
        final Boolean isForeground = processDetails.getImportance() > 0 ? processDetails.getImportance() != 100 : null;
        return CrashAnalysisReport.Session.Event.Application.builder()
                .setBackground(isForeground)
                .setCurrentProcessDetails(processDetails)
                .setAppProcessDetails(ProcessUtils2.appProcessDetails(context))
                .setUiOrientation(orientation)
                .setExecution(buildAnrExecution(payload))
                .build();
    }

    /**
     * Derives the background flag by the same importance rule as buildAnrApplication, and puts the
     * lag payload in the execution section.
     */
    private CrashAnalysisReport.Session.Event.Application buildLagApplication(final int orientation, final CrashAnalysisReport.Session.Event.Application.Execution.LagPayload payload) {
        final CrashAnalysisReport.Session.Event.Application.ProcessDetails processDetails = ProcessUtils2.currentProcessDetails(context);
        final Boolean isForeground = processDetails.getImportance() > 0 ? processDetails.getImportance() != 100 : null;
        return CrashAnalysisReport.Session.Event.Application.builder()
                .setBackground(isForeground)
                .setCurrentProcessDetails(processDetails)
                .setAppProcessDetails(ProcessUtils2.appProcessDetails(context))
                .setUiOrientation(orientation)
                .setExecution(buildLagExecution(payload))
                .build();
    }

    private CrashAnalysisReport.Session.Event.Application buildExitApplication(final int orientation,
                                                                               final CrashAnalysisReport.ApplicationExitInfo exitInfo,
                                                                               final CrashAnalysisReport.Session.Event.Application.ProcessDetails processDetails,
                                                                               final List<CrashAnalysisReport.Session.Event.Application.ProcessDetails> appProcessDetails) {
        // There is no unknown case here: only an importance of exactly 100 gives false, and every
        // other value, including 0, gives true.
        final boolean isForeground = exitInfo.getImportance() != 100;
        return CrashAnalysisReport.Session.Event.Application.builder()
                .setBackground(isForeground)
                .setCurrentProcessDetails(processDetails)
                .setAppProcessDetails(appProcessDetails)
                .setUiOrientation(orientation)
                .setExecution(buildExitExecution(exitInfo))
                .build();
    }

    private CrashAnalysisReport.Session.Event.Application buildNativeApplication(final int orientation,
                                                                                 final CrashAnalysisReport.FilesPayload filesPayload,
                                                                                 final CrashAnalysisReport.ApplicationExitInfo exitInfo,
                                                                                 final CrashAnalysisReport.Session.Event.Application.ProcessDetails processDetails,
                                                                                 final List<CrashAnalysisReport.Session.Event.Application.ProcessDetails> appProcessDetails) {
        // A null exitInfo yields false. Otherwise the flag follows the same "not 100" rule as
        // buildExitApplication.
        final boolean isForeground = exitInfo != null && exitInfo.getImportance() != 100;
        return CrashAnalysisReport.Session.Event.Application.builder()
                .setBackground(isForeground)
                .setCurrentProcessDetails(processDetails)
                .setAppProcessDetails(appProcessDetails)
                .setUiOrientation(orientation)
                .setExecution(buildNdkExecution(filesPayload, exitInfo))
                .build();
    }

    /**
     * Captures the per-event device state: battery level and velocity, proximity sensor,
     * orientation, used RAM and used disk. A null battery level stays null in the Double.
     */
    private CrashAnalysisReport.Session.Event.Device buildDevice(final int orientation) {
        final BatteryInfo batteryInfo = BatteryInfo.of(context);
        final Float batteryLevel = batteryInfo.level();
        final Double battery = batteryLevel != null ? batteryLevel.doubleValue() : null;
        final int velocity = batteryInfo.velocity();
        final boolean proximityOn = DeviceUtils2.isProximityOn(context);
        // Used RAM is total minus available. If the available figure exceeds the total, the
        // negative difference is clamped to 0.
        final long ramUsed = clampToZero(DeviceUtils2.totalRam(context) - DeviceUtils2.availableRam(context));
        final long diskUsed = DeviceUtils2.diskUsed(Environment.getDataDirectory().getPath());
        return CrashAnalysisReport.Session.Event.Device.builder()
                .setBatteryLevel(battery)
                .setBatteryVelocity(velocity)
                .setProximityOn(proximityOn)
                .setOrientation(orientation)
                .setRamUsed(ramUsed)
                .setDiskUsed(diskUsed)
                .build();
    }

    /**
     * Any value of 0 or below becomes 0, and positive values pass through unchanged. For example,
     * -512 gives 0 and 2048 stays 2048.
     */
    private static long clampToZero(final long val) {
        return val <= 0 ? 0 : val;
    }

    /**
     * The same importance value goes to the thread dump and to every exception in the chain.
     */
    private CrashAnalysisReport.Session.Event.Application.Execution buildExecution(final ThrowableInfo info,
                                                                                   final Thread thread,
                                                                                   final int imporance,
                                                                                   final int exceptionChainSizeLimit,
                                                                                   final boolean allThreadsRequired) {
        return CrashAnalysisReport.Session.Event.Application.Execution.builder()
                .setThreads(collectThreads(info, thread, imporance, allThreadsRequired))
                .setException(buildException(info, imporance, exceptionChainSizeLimit))
                .build();
    }

    private CrashAnalysisReport.Session.Event.Application.Execution buildCustomExecution(final ExceptionModel exceptionModel) {
        return CrashAnalysisReport.Session.Event.Application.Execution.builder()
                .setException(buildCustomException(exceptionModel))
                .build();
    }

    /**
     * The execution section here contains only the payload handed in by the caller.
     */
    private CrashAnalysisReport.Session.Event.Application.Execution buildAnrExecution(final CrashAnalysisReport.AnrPayload payload) {
        return CrashAnalysisReport.Session.Event.Application.Execution.builder()
                .setAnrPayload(payload)
                .build();
    }

    private CrashAnalysisReport.Session.Event.Application.Execution buildLagExecution(final CrashAnalysisReport.Session.Event.Application.Execution.LagPayload payload) {
        return CrashAnalysisReport.Session.Event.Application.Execution.builder()
                .setLagPayload(payload)
                .build();
    }

    private CrashAnalysisReport.Session.Event.Application.Execution buildExitExecution(final CrashAnalysisReport.ApplicationExitInfo exitInfo) {
        return CrashAnalysisReport.Session.Event.Application.Execution.builder()
                .setAppExitInfo(exitInfo)
                .build();
    }

    /**
     * Carries the native files payload and the exit info together. Either one may be null, as
     * buildNativeEvent passes them through as given.
     */
    private CrashAnalysisReport.Session.Event.Application.Execution buildNdkExecution(final CrashAnalysisReport.FilesPayload filesPayload,
                                                                                      final CrashAnalysisReport.ApplicationExitInfo exitInfo) {
        return CrashAnalysisReport.Session.Event.Application.Execution.builder()
                .setNdkPayload(filesPayload)
                .setAppExitInfo(exitInfo)
                .build();
    }

    /**
     * The given thread always comes first, with the ThrowableInfo stack and the given importance.
     * When allThreadsRequired is set, every other live thread from Thread.getAllStackTraces
     * follows with importance 0 and frames passed through frameConverter. The returned list cannot
     * be modified.
     */
    private List<CrashAnalysisReport.Session.Event.Application.Execution.Thread> collectThreads(final ThrowableInfo info,
                                                                                                final Thread thread,
                                                                                                final int importance,
                                                                                                final boolean allThreadsRequired) {
        final List<CrashAnalysisReport.Session.Event.Application.Execution.Thread> threads = new ArrayList<>();
        threads.add(buildThreadWithImportance(thread, info.stackTrace, importance));

        if (allThreadsRequired) {
            final Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
            for (Map.Entry<Thread, StackTraceElement[]> entry : allStackTraces.entrySet()) {
                final Thread t = entry.getKey();
                // Skips the given thread's own entry in the snapshot so it does not appear twice;
                // its stack is already taken from the throwable.
                if (t.equals(thread)) {
                    continue;
                }
                threads.add(buildThread(t, frameConverter.convert(entry.getValue())));
            }
        }

        return Collections.unmodifiableList(threads);
    }

    private CrashAnalysisReport.Session.Event.Application.Execution.Thread buildThread(final Thread thread,
                                                                                       final StackTraceElement[] stackTrace) {
        return buildThreadWithImportance(thread, stackTrace, 0);
    }

    private CrashAnalysisReport.Session.Event.Application.Execution.Thread buildThreadWithImportance(final Thread thread,
                                                                                                     final StackTraceElement[] stackTrace,
                                                                                                     final int importance) {
        return CrashAnalysisReport.Session.Event.Application.Execution.Thread.builder()
                .setName(thread.getName())
                .setImportance(importance)
                .setFrames(buildFrames(stackTrace, importance))
                .build();
    }

    /**
     * Builds one frame per stack element, each stamped with the same importance. An empty stack
     * gives null instead of an empty list, so callers see no frames at all.
     */
    public List<CrashAnalysisReport.Session.Event.Application.Execution.Thread.Frame> buildFrames(final StackTraceElement[] stackTrace, final int importance) {
        final List<CrashAnalysisReport.Session.Event.Application.Execution.Thread.Frame> frames = new ArrayList<>();
        for (final StackTraceElement element : stackTrace) {
            final CrashAnalysisReport.Session.Event.Application.Execution.Thread.Frame frame = buildFrame(element,
                    CrashAnalysisReport.Session.Event.Application.Execution.Thread.Frame.builder()
                            .setImportance(importance));
            frames.add(frame);
        }
        return frames.isEmpty() ? null : Collections.unmodifiableList(frames);
    }

    private CrashAnalysisReport.Session.Event.Application.Execution.Exception buildException(final ThrowableInfo info,
                                                                                             final int importance,
                                                                                             final int exceptionChainSizeLimit) {
        return buildExceptionChain(info, importance, exceptionChainSizeLimit, 0);
    }

    /**
     * Walks the cause chain recursively, starting at depth 0. While depth is below the limit, each
     * cause is nested as causedBy. At the limit, the remaining causes are counted into
     * overflowCount and recursion stops. Every level is marked custom, not urgent and not quitting
     * the app.
     */
    private CrashAnalysisReport.Session.Event.Application.Execution.Exception buildExceptionChain(final ThrowableInfo info,
                                                                                                  final int importance,
                                                                                                  final int exceptionChainSizeLimit,
                                                                                                  final int depth) {
        final String type = info.type;
        final String reason = info.reason;
        // A null stack is swapped for an empty array, so buildFrames returns null frames rather
        // than failing.
        final StackTraceElement[] stack = info.stackTrace != null ? info.stackTrace : new StackTraceElement[]{};
        final ThrowableInfo cause = info.cause;

        // Past the chain limit, the remaining causes are only counted
        int overflowCount = 0;
        // Example with limit 2 and chain A→B→C→D: A at depth 0 and B at depth 1 nest their causes.
        // C at depth 2 counts D, giving overflowCount 1 and no causedBy. A limit of 0 or below
        // reports only the top exception and counts all of its causes.
        if (depth >= exceptionChainSizeLimit) {
            ThrowableInfo t = cause;
            while (t != null) {
                t = t.cause;
                ++overflowCount;
            }
        }

        final CrashAnalysisReport.Session.Event.Application.Execution.Exception.Builder builder = CrashAnalysisReport.Session.Event.Application.Execution.Exception.builder()
                .setType(type)
                .setReason(reason)
                .setFrames(buildFrames(stack, importance))
                .setOverflowCount(overflowCount)
                .setCustom(true)
                .setUrgent(false)
                .setQuitApp(false);
        // Recursion goes on only while no overflow was counted. At the limit with no cause left,
        // the count is 0 and cause is null, so the chain still ends there.
        if (cause != null && overflowCount == 0) {
            builder.setCausedBy(buildExceptionChain(cause, importance, exceptionChainSizeLimit, depth + 1));
        }
        return builder.build();
    }

    /**
     * Maps the model's stack frames one to one: line goes to offset, address goes to pc, and
     * importance is fixed at 0. A null or empty frame list yields null frames. There is never a
     * cause chain, and overflowCount is 0.
     */
    private CrashAnalysisReport.Session.Event.Application.Execution.Exception buildCustomException(final ExceptionModel exceptionModel) {
        final List<CrashAnalysisReport.Session.Event.Application.Execution.Thread.Frame> frames;
        if (exceptionModel.getStackFrames() != null && !exceptionModel.getStackFrames().isEmpty()) {
            frames = new ArrayList<>();
            for (final StackFrame stackFrame : exceptionModel.getStackFrames()) {
                frames.add(CrashAnalysisReport.Session.Event.Application.Execution.Thread.Frame.builder()
                        .setSymbol(stackFrame.getSymbol())
                        .setFile(stackFrame.getFile())
                        .setOffset(stackFrame.getLine())
                        .setLibrary(stackFrame.getLibrary())
                        .setPc(stackFrame.getAddress())
                        .setImportance(0)
                        .build());
            }
        } else {
            frames = null;
        }

        return CrashAnalysisReport.Session.Event.Application.Execution.Exception.builder()
                .setType(exceptionModel.getName())
                .setReason(exceptionModel.getReason())
                .setFrames(frames)
                .setCustom(exceptionModel.isCustom())
                .setLanguage(exceptionModel.getLanguage().name().toLowerCase())
                .setUrgent(exceptionModel.isUrgent())
                .setQuitApp(exceptionModel.isQuitApp())
                .setOverflowCount(0)
                .build();
    }

    private CrashAnalysisReport.Session.Event.Application.Execution.Thread.Frame buildFrame(final StackTraceElement element,
                                                                                            final CrashAnalysisReport.Session.Event.Application.Execution.Thread.Frame.Builder builder) {
        final long pc = element.isNativeMethod() ? Math.max(element.getLineNumber(), 0) : 0;
        // The symbol is the class name and method name joined by a dot, for example Foo.bar.
        final String symbol = element.getClassName() + '.' + element.getMethodName();
        final String file = element.getFileName();
        final long offset = !element.isNativeMethod() && element.getLineNumber() > 0 ?
                element.getLineNumber() : 0;
        builder.setPc(pc)
                .setSymbol(symbol)
                .setFile(file)
                .setOffset(offset);
        return builder.build();
    }

    /**
     * finish() writes the gzip trailer before the buffer is read, so the returned bytes form a
     * complete stream. An IOException goes back to the caller, and the proc and logcat readers
     * turn it into null.
     */
    private byte[] gzip(final byte[] data) throws IOException {
        try (final ByteArrayOutputStream bos = new ByteArrayOutputStream();
             final GZIPOutputStream gzipOut = new GZIPOutputStream(bos)) {
            gzipOut.write(data);
            gzipOut.finish();
            return bos.toByteArray();
        }
    }

    /**
     * Queries ActivityManager for this process's own pid and copies the Debug.MemoryInfo fields
     * into the Memory section. It returns null when not allowed or when no memory info comes back.
     */
    private CrashAnalysisReport.Session.Event.Memory collectMemory(final boolean allowed) {
        if (!allowed) {
            return null;
        }

        final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        final Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[] {android.os.Process.myPid()});
        if (memoryInfoArray == null || memoryInfoArray.length <= 0) {
            return null;
        }

        final Debug.MemoryInfo mi = memoryInfoArray[0];
        final StringBuilder sb = new StringBuilder();
        // Flattens the memory stats map into one line per entry as key, a tab, then value. Line
        // order follows the map's iteration order.
        for (final Map.Entry<String, String> entry : mi.getMemoryStats().entrySet()) {
            sb.append(entry.getKey()).append("\t").append(entry.getValue()).append("\n");
        }
        MemInfoUtils memInfoUtils = new MemInfoUtils();
        return CrashAnalysisReport.Session.Event.Memory.builder()
                .setDalvikPrivateDirty(mi.dalvikPrivateDirty)
                .setDalvikPss(mi.dalvikPss)
                .setDalvikSharedDirty(mi.dalvikSharedDirty)
                .setNativePrivateDirty(mi.nativePrivateDirty)
                .setNativePss(mi.nativePss)
                .setNativeSharedDirty(mi.nativeSharedDirty)
                .setOtherPrivateDirty(mi.otherPrivateDirty)
                .setOtherPss(mi.otherPss)
                .setOtherSharedDirty(mi.otherSharedDirty)
                .setMemoryStat(sb.toString())
                .setTotalSwappablePss(mi.getTotalSwappablePss())
                .setTotalSharedDirty(mi.getTotalSharedDirty())
                .setTotalSharedClean(mi.getTotalSharedClean())
                .setTotalPss(mi.getTotalPss())
                .setTotalPrivateDirty(mi.getTotalPrivateDirty())
                .setTotalPrivateClean(mi.getTotalPrivateClean())
                .setMemInfoJson(memInfoUtils.getMemInfoJson().toString())
                .build();
    }

    /**
     * This dispatcher and the four below share one rule. Only "java", "anr" and "lag" trigger the
     * read, and any other type, including null, gets null.
     */
    private byte[] mapsForType(final String eventType) {
        if ("java".equals(eventType) || "anr".equals(eventType) || "lag".equals(eventType)) {
            return readProcMaps(true);
        }
        return null;
    }

    /**
     * Returns the /proc/self/status text only for the three diagnostic event types.
     */
    private String procStatusForType(final String eventType) {
        if ("java".equals(eventType) || "anr".equals(eventType) || "lag".equals(eventType)) {
            return readProcStatus(true);
        }
        return null;
    }

    /**
     * Returns the open descriptor list only for the three diagnostic event types.
     */
    private List<CrashAnalysisReport.Session.Event.FileDescriptor> fdListForType(final String eventType) {
        if ("java".equals(eventType) || "anr".equals(eventType) || "lag".equals(eventType)) {
            return readFdList(true);
        }
        return null;
    }

    /**
     * Returns the process memory section only for the three diagnostic event types.
     */
    private CrashAnalysisReport.Session.Event.Memory memoryForType(final String eventType) {
        if ("java".equals(eventType) || "anr".equals(eventType) || "lag".equals(eventType)) {
            return collectMemory(true);
        }
        return null;
    }

    /**
     * Forwards the caller's startupTime, so the logcat window starts at whatever time buildEvent
     * was given.
     */
    private byte[] logcatForType(final String eventType, final StartupTime startupTime) {
        if ("java".equals(eventType) || "anr".equals(eventType) || "lag".equals(eventType)) {
            return readLogcat(true, startupTime);
        }
        return null;
    }

    /**
     * Raw Map from the shared ABI table. cpuArchCode casts its values back to Integer.
     */
    private static Map cpuAbiIdMap() {
        return CpuAbiMap.getCpuAbiIds();
    }

    private static Pattern nonAlnumPattern() {
        return NonAlnumPatternHolder.getNonAlnumPattern();
    }

    /**
     * Static table from lowercase ABI names to integer codes, filled once when the class is
     * initialised. Lookups must use lowercase keys, which cpuArchCode does with Locale.US.
     */
    public abstract static class CpuAbiMap {

        private static final Map cpuAbiIds = new HashMap();

        static {
            cpuAbiIds.put("armeabi", 5);
            cpuAbiIds.put("armeabi-v7a", 6);
            cpuAbiIds.put("arm64-v8a", 9);
            cpuAbiIds.put("x86", 0);
            cpuAbiIds.put("x86_64", 1);
        }

        public static Map getCpuAbiIds() {
            return cpuAbiIds;
        }
    }

    public abstract static class NonAlnumPatternHolder {
        /**
         * Matches any single character outside \p{Alnum}, which Java treats as ASCII letters and
         * digits. It is compiled once and reused by normalizeName.
         */
        private static final Pattern nonAlnumPattern = Pattern.compile("[^\\p{Alnum}]");

        public static Pattern getNonAlnumPattern() {
            return nonAlnumPattern;
        }
    }

    /**
     * Collects the proc files, descriptors, memory and logcat only when the model is not custom. A
     * custom model gets null for all five. Logcat uses the startupTime field, as this method takes
     * no StartupTime parameter.
     */
    public CrashAnalysisReport.Session.Event buildCustomEvent(final ExceptionModel exceptionModel, final String eventType, final long timestamp) {
        final int orientation = context.getResources().getConfiguration().orientation;
        return CrashAnalysisReport.Session.Event.builder()
                .setType(eventType)
                .setTimestamp(timestamp)
                .setApp(buildCustomApplication(orientation, exceptionModel))
                .setDevice(buildDevice(orientation))
                .setStatus(readProcStatus(!exceptionModel.isCustom()))
                .setMaps(readProcMaps(!exceptionModel.isCustom()))
                .setFileDescriptor(readFdList(!exceptionModel.isCustom()))
                .setMemory(collectMemory(!exceptionModel.isCustom()))
                .setLogcat(readLogcat(!exceptionModel.isCustom(), startupTime))
                .build();
    }

    /**
     * Returns an unbuilt Session builder, leaving the caller to set any further fields and call
     * build. The start and end come from lagInfo, and crashed is always false.
     */
    public CrashAnalysisReport.Session.Builder buildLagSession(final String eventId, final LagInfo lagInfo, final List<CrashAnalysisReport.Session.Event> events) {
        return CrashAnalysisReport.Session.builder()
                .setStartedAt(lagInfo.getStartTime())
                .setEndedAt(lagInfo.getEndTime())
                .setIdentifier(eventId)
                .setCrashed(false)
                .setEvents(events);
    }
}
