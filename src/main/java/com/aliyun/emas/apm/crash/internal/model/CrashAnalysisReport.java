/*
 * Models a crash analysis report as a tree of immutable AutoValue objects. The root carries SDK,
 * app, device, network, user and identifier fields, plus an optional session. The session holds a
 * log and a list of events. Each event can carry execution details (an exception chain, threads
 * with stack frames, and ANR, lag, exit-info or file payloads), along with memory, device state,
 * rollouts and file descriptors. Every type is created through its static builder() and a
 * Builder.build() call. Edits copy an object with toBuilder(), change some properties and build
 * again. The report's with* methods rebuild the nested session through its own with* methods the
 * same way. Encodable marks the tree for encoder generation, and its Ignore marker keeps the
 * report type and the session identifier string out of the encoding.
 */
package com.aliyun.emas.apm.crash.internal.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.google.firebase.encoders.annotations.Encodable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.Charset;
import java.util.List;

@Encodable
@AutoValue
public abstract class CrashAnalysisReport {
  /**
   * Shared by both directions of the session identifier conversion, so the String-to-bytes and
   * bytes-to-String steps use the same charset and the identifier survives the round trip.
   */
  private static final Charset utf8Charset = Charset.forName("UTF-8");

  /**
   * Used by Session.getIdentifierUtf8Bytes and Session.Builder.setIdentifierFromUtf8Bytes. For
   * example, "abc" becomes three bytes and decodes back to "abc".
   */
  public static Charset getUtf8Charset() {
    return utf8Charset;
  }

  /** The kind of crash report. */
  public enum Type {
    /**
     * Indicates an incomplete report.
     */
    INCOMPLETE,

    /**
     * Indicates a Java crash report.
     */
    JAVA,

    /**
     * Indicates a Native crash report.
     */
    NATIVE,
  }

  /** @return the protocol version. */
  @NonNull
  public abstract String getProtocolVersion();

  /** @return the event sample rate. */
  public abstract double getSampleRate();

  /** @return the SDK's description (version, etc). */
  @NonNull
  public abstract Sdk getSdk();

  /** @return the app's description (name, version, etc). */
  @NonNull
  public abstract App getApp();

  /** @return the target platform. */
  @NonNull
  public abstract String getPlatform();

  /** @return information about the current device/runtime. */
  @NonNull
  public abstract Device getDevice();

  /** @return information about the current network state. */
  @Nullable
  public abstract Network getNetwork();

  /** @return the session identifier. */
  @NonNull
  public abstract String getSessionId();

  /** @return the event identifier. */
  @NonNull
  public abstract String getEventId();

  /** @return the event time. */
  @Nullable
  public abstract Long getEventTime();

  /** @return the launch time. */
  @Nullable
  public abstract Long getLaunchTime();

  /** @return the utdid. */
  @NonNull
  public abstract String getUtdid();

  /** @return the uuid. */
  @NonNull
  public abstract String getUuid();

  /** @return the current user's account. */
  @Nullable
  public abstract User getUser();

  /**
   * @return the session payload, if any.
   */
  @Nullable
  public abstract Session getPayload();

  /**
   * Always reports {@link Type#JAVA}; not part of the encoded report.
   */
  @Encodable.Ignore
  public Type getType() {
    // This is a concrete method, so the generated class does not implement it, and INCOMPLETE and
    // NATIVE are never returned from here whatever the report holds.
    return Type.JAVA;
  }

  /** @return the current client time. */
  @Nullable
  public abstract Long getClientTime();

  /**
   * The builder starts empty. Before build() succeeds it needs protocolVersion, sampleRate, sdk,
   * app, platform, device, sessionId, eventId, utdid and uuid. The network, event time, launch
   * time, user, payload and client time may stay unset and then read as null.
   */
  @NonNull
  public static Builder builder() {
    return new AutoValue_CrashAnalysisReport.Builder();
  }

  /**
   * Returns a builder preloaded with every current value, so the with* methods below change only
   * the properties they set and copy the rest into the new report.
   */
  public abstract Builder toBuilder();

  /**
   * Replaces the events of the {@link #getPayload()}; fails if the report has no session.
   */
  @NonNull
  public CrashAnalysisReport withEvents(@NonNull List<Session.Event> events) {
    // Events live inside the session, so with no payload there is nothing to call withEvents on;
    // failing here gives a clear message instead of a NullPointerException on the next line.
    if (getPayload() == null) {
      throw new IllegalStateException(
          "Reports without sessions cannot have events added to them.");
    }
    // The events are swapped inside a new Session, and the report is then rebuilt around that
    // session; the original report and session are left as they were.
    return toBuilder().setPayload(getPayload().withEvents(events)).build();
  }

  /** Sets the log, by overwriting it with the request {@code log} within {@link #getPayload()}. */
  @NonNull
  public CrashAnalysisReport withLog(@Nullable String content) {
    // TextUtils.isEmpty is true for both null and "", so either input returns this same instance
    // and no copy is built.
    if (TextUtils.isEmpty(content)) {
      return this;
    }
    // With non-empty content the payload is read and used directly, so this path expects the
    // report to carry a session. Any earlier log is replaced, while the events and other session
    // fields are kept.
    return toBuilder()
        .setPayload(getPayload().withLog(Session.Log.builder().setContent(content).build()))
        .build();
  }

  /** Sets the network carrier and access type. */
  @NonNull
  public CrashAnalysisReport withNetwork(@Nullable String carrier, @Nullable String access) {
    // A network is added only if at least one value is non-empty. For example, carrier "" with
    // access "wifi" builds a Network holding "" and "wifi", while null with null returns this
    // unchanged.
    if (TextUtils.isEmpty(carrier) && TextUtils.isEmpty(access)) {
      return this;
    }
    // Replaces any existing network as a whole; values are not merged with the previous carrier or
    // access.
    return toBuilder()
        .setNetwork(Network.builder().setCarrier(carrier).setAccess(access).build())
        .build();
  }

  /** Sets the session end time, as well as crashed state. */
  @NonNull
  public CrashAnalysisReport withSessionEndFields(long endedAt, boolean crashed) {
    // The copy is taken before the payload check, so a new but equal report is returned even when
    // there is no session to update.
    Builder builder = toBuilder();
    // Without a session the end time and crashed flag have nowhere to live, so they are dropped
    // silently rather than raising an error as withEvents does.
    if (getPayload() != null) {
      builder.setPayload(getPayload().withEndState(endedAt, crashed));
    }
    return builder.build();
  }

  /**
   * Both values are autoboxed into the nullable Long properties. The launch time and every other
   * field carry over unchanged.
   */
  @NonNull
  public CrashAnalysisReport withTime(long eventTime, long clientTime) {
    return toBuilder().setEventTime(eventTime).setClientTime(clientTime).build();
  }

  /**
   * Only the client time changes; any existing event time stays, and an unset one stays null.
   */
  @NonNull
  public CrashAnalysisReport withTime(long clientTime) {
    return toBuilder().setClientTime(clientTime).build();
  }

  /**
   * Same rule as withNetwork: a user is attached only if the id or the nick is non-empty, and one
   * empty side is stored as given, for example id "42" with nick null.
   */
  @NonNull
  public CrashAnalysisReport withUser(@Nullable String id, @Nullable String nick) {
    if (TextUtils.isEmpty(id) && TextUtils.isEmpty(nick)) {
      return this;
    }
    // The new User replaces any previous one entirely.
    return toBuilder().setUser(CrashAnalysisReport.User.builder().setId(id).setNick(nick).build()).build();
  }

  /** Provides the means of creating or modifying a {@link CrashAnalysisReport}. */
  @AutoValue.Builder
  public abstract static class Builder {
    /**
     * AutoValue's generated build() throws IllegalStateException naming each required property
     * that was never set. Setters of required reference properties reject null with a
     * NullPointerException.
     */
    @NonNull
    public abstract CrashAnalysisReport build();

    @NonNull
    public abstract Builder setApp(@NonNull App value);

    /**
     * Client time, event time and launch time are nullable Long properties, so passing null clears
     * them.
     */
    @NonNull
    public abstract Builder setClientTime(@Nullable Long value);

    @NonNull
    public abstract Builder setDevice(@NonNull Device value);

    @NonNull
    public abstract Builder setEventId(@NonNull String value);

    @NonNull
    public abstract Builder setEventTime(@Nullable Long value);

    @NonNull
    public abstract Builder setLaunchTime(@Nullable Long value);

    /**
     * Used by withNetwork; the matching getter is nullable, so a report built without calling this
     * reads a null network.
     */
    @NonNull
    public abstract Builder setNetwork(@NonNull Network value);

    /**
     * Used by withEvents, withLog and withSessionEndFields to store the rebuilt Session.
     */
    @NonNull
    public abstract Builder setPayload(@NonNull Session value);

    @NonNull
    public abstract Builder setPlatform(@NonNull String value);

    @NonNull
    public abstract Builder setProtocolVersion(@NonNull String value);

    /**
     * A primitive double with no default, so AutoValue still treats it as required and build()
     * fails if it was never set.
     */
    @NonNull
    public abstract Builder setSampleRate(double value);

    @NonNull
    public abstract Builder setSdk(@NonNull Sdk value);

    @NonNull
    public abstract Builder setSessionId(@NonNull String value);

    @NonNull
    public abstract Builder setUser(@NonNull User value);

    @NonNull
    public abstract Builder setUtdid(@NonNull String value);

    @NonNull
    public abstract Builder setUuid(@NonNull String value);
  }

  /** The Android application's specifics (name, version, etc). */
  @AutoValue
  public abstract static class App {
    /** @return the application name. */
    @NonNull
    public abstract String getName();

    /** @return the application version. */
    @NonNull
    public abstract String getVersion();

    /** @return the build version. */
    @NonNull
    public abstract String getBuild();

    /** @return the build channel. */
    @Nullable
    public abstract String getChannel();

    /** @return whether the application is debuggable. */
    public abstract boolean getDebuggable();

    /**
     * @return the development platform's version, if any.
     */
    @Nullable
    public abstract String getDevelopmentPlatformVersion();

    /**
     * @return the development platform, if any.
     */
    @Nullable
    public abstract String getDevelopmentPlatform();

    /**
     * @return the name of the installer of the application, if known.
     */
    @Nullable
    public abstract String getInstallerName();

    /** @return a builder which can construct and alter a {@link CrashAnalysisReport.App}. */
    @NonNull
    public static Builder builder() {
      // Name, version, build and debuggable must be set before build(). Channel, development
      // platform, its version and installer name are optional and may be null.
      return new AutoValue_CrashAnalysisReport_App.Builder();
    }

    /**
     * <p>Provides the means of creating or modifying a {@link CrashAnalysisReport.App}.
     *
     * <p>Prefer using {@link CrashAnalysisReport.App#builder()} to create new instances.
     */
    @AutoValue.Builder
    public abstract static class Builder {
      /**
       * Fails with IllegalStateException if name, version, build or debuggable is missing.
       */
      @NonNull
      public abstract App build();

      /** @see CrashAnalysisReport.App#getName() CrashAnalysisReport.getName() */
      @NonNull
      public abstract Builder setName(@NonNull String name);

      /** @see CrashAnalysisReport.App#getVersion() CrashAnalysisReport.getVersion() */
      @NonNull
      public abstract Builder setVersion(@NonNull String version);

      /** @see CrashAnalysisReport.App#getBuild() CrashAnalysisReport.getBuild() */
      @NonNull
      public abstract Builder setBuild(@NonNull String version);

      /** @see CrashAnalysisReport.App#getChannel() getChannel() */
      @NonNull
      public abstract Builder setChannel(@Nullable String name);

      /** @see CrashAnalysisReport.App#getDebuggable() CrashAnalysisReport.getDebuggable() */
      @NonNull
      public abstract Builder setDebuggable(boolean debuggable);

      /**
       * @see CrashAnalysisReport.App#getDevelopmentPlatformVersion()
       *     CrashAnalysisReport.getDevelopmentPlatformVersion()
       */
      @NonNull
      public abstract Builder setDevelopmentPlatformVersion(
          @Nullable String unityVersion);

      /**
       * @see CrashAnalysisReport.App#getDevelopmentPlatform()
       *     CrashAnalysisReport.getDevelopmentPlatform()
       */
      @NonNull
      public abstract Builder setDevelopmentPlatform(@Nullable String developmentPlatform);

      /** @see CrashAnalysisReport.App#getInstallerName() CrashAnalysisReport.getInstallerName() */
      @NonNull
      public abstract Builder setInstallerName(@Nullable String installerName);
    }
  }

  /** The SDK's details. */
  @AutoValue
  public abstract static class Sdk {
    /**
     * Both Sdk properties are required, so a builder missing either one fails at build().
     */
    @NonNull
    public abstract String getName();

    @NonNull
    public abstract String getVersion();

    @NonNull
    public static Builder builder() {
      // Returns an empty builder; setName and setVersion must both be called before build().
      return new AutoValue_CrashAnalysisReport_Sdk.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
      @NonNull
      public abstract Sdk build();

      @NonNull
      public abstract Builder setName(@NonNull String value);

      @NonNull
      public abstract Builder setVersion(@NonNull String value);
    }
  }

  /** The device's specifics (cores, RAM, model, etc). */
  @AutoValue
  public abstract static class Device {
    /**
     * Every Device property is required, primitives included. No setter has a default, so all
     * fifteen must be set before build() succeeds.
     */
    @NonNull
    public abstract String getBrand();

    @NonNull
    public abstract String getManufacturer();

    @NonNull
    public abstract String getModel();

    @NonNull
    public abstract String getModelClass();

    /**
     * Declared as a primitive int, so the value cannot be null, and it is required by build() like
     * the other primitive properties.
     */
    @NonNull
    public abstract int getArch();

    public abstract int getCores();

    public abstract long getRam();

    public abstract long getDiskSpace();

    @NonNull
    public abstract String getLanguage();

    @NonNull
    public abstract String getOs();

    @NonNull
    public abstract String getVersion();

    @NonNull
    public abstract String getResolution();

    /**
     * Plain boolean properties; each still has to be set explicitly on the builder.
     */
    public abstract boolean isJailbroken();

    public abstract boolean isSimulator();

    public abstract int getState();

    @NonNull
    public static Builder builder() {
      // Returns an empty builder with no defaults for any Device property.
      return new AutoValue_CrashAnalysisReport_Device.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
      @NonNull
      public abstract Device build();

      @NonNull
      public abstract Builder setBrand(@NonNull String value);

      @NonNull
      public abstract Builder setManufacturer(@NonNull String value);

      @NonNull
      public abstract Builder setModel(@NonNull String value);

      @NonNull
      public abstract Builder setModelClass(@NonNull String value);

      @NonNull
      public abstract Builder setArch(int value);

      @NonNull
      public abstract Builder setCores(int value);

      @NonNull
      public abstract Builder setRam(long value);

      @NonNull
      public abstract Builder setDiskSpace(long value);

      @NonNull
      public abstract Builder setLanguage(@NonNull String value);

      @NonNull
      public abstract Builder setOs(@NonNull String value);

      @NonNull
      public abstract Builder setVersion(@NonNull String value);

      @NonNull
      public abstract Builder setResolution(@NonNull String value);

      @NonNull
      public abstract Builder setJailbroken(boolean value);

      @NonNull
      public abstract Builder setSimulator(boolean value);

      @NonNull
      public abstract Builder setState(int value);
    }
  }

  /** The current network's carrier and access type. */
  @AutoValue
  public abstract static class Network {
    /**
     * Both properties are nullable, so a Network with neither value set can be built; withNetwork
     * skips that case before building.
     */
    @Nullable
    public abstract String getCarrier();

    @Nullable
    public abstract String getAccess();

    @NonNull
    public static Builder builder() {
      // Neither setter has to be called before build().
      return new AutoValue_CrashAnalysisReport_Network.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
      @NonNull
      public abstract Network build();

      @NonNull
      public abstract Builder setCarrier(@Nullable String carrier);

      @NonNull
      public abstract Builder setAccess(@Nullable String access);
    }
  }

  /** The current user's information. */
  @AutoValue
  public abstract static class User {
    /**
     * Id and nick are both optional. The same User type is used at report level and inside
     * Session.Event.Application.
     */
    @Nullable
    public abstract String getId();

    @Nullable
    public abstract String getNick();

    @NonNull
    public static Builder builder() {
      // An empty builder can be built straight away, which gives a User with null id and nick.
      return new AutoValue_CrashAnalysisReport_User.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
      @NonNull
      public abstract User build();

      @NonNull
      public abstract Builder setId(@Nullable String id);

      @NonNull
      public abstract Builder setNick(@Nullable String nick);
    }
  }

  /** When present, represents a recorded user session. */
  @AutoValue
  public abstract static class Session {
    /**
     * Kept out of the encoding by the Ignore marker; the identifier reaches the encoded form only
     * through getIdentifierUtf8Bytes.
     */
    @Encodable.Ignore
    @NonNull
    public abstract String getIdentifier();

    /**
     * Required and primitive. The end time stays null until withEndState sets it.
     */
    public abstract long getStartedAt();

    @Nullable
    public abstract Long getEndedAt();

    /**
     * Defaults to false through builder(), so unlike the other primitives it need not be set
     * explicitly.
     */
    public abstract boolean isCrashed();

    @Nullable
    public abstract CrashAnalysisReport.Session.Log getLog();

    /**
     * Nullable, so a session may have no event list at all; withEvents replaces the list rather
     * than adding to it.
     */
    @Nullable
    public abstract List<Event> getEvents();

    /**
     * Each with* method below starts from this copy, so every other session field is carried over.
     */
    @NonNull
    public abstract Builder toBuilder();

    @NonNull
    public static Builder builder() {
      // Presetting crashed to false removes it from the required properties; the identifier and
      // startedAt still have to be set before build().
      return new AutoValue_CrashAnalysisReport_Session.Builder().setCrashed(false);
    }

    /** The identifier as UTF-8 bytes, which is what gets encoded. */
    @Encodable.Field
    @NonNull
    public byte[] getIdentifierUtf8Bytes() {
      // Encodes the identifier with the shared UTF-8 charset; setIdentifierFromUtf8Bytes applies
      // the reverse step.
      return getIdentifier().getBytes(CrashAnalysisReport.getUtf8Charset());
    }

    /**
     * Returns a new session with the log replaced; the events, times and crashed flag are copied
     * across.
     */
    public Session withLog(Log log) {
      return toBuilder().setLog(log).build();
    }

    /**
     * Swaps the whole event list; events already present are not merged with the new ones.
     */
    public Session withEvents(List<Event> events) {
      return toBuilder().setEvents(events).build();
    }

    /**
     * Sets both end fields on one copy and builds once, so the new session never holds an end time
     * without the matching crashed flag.
     */
    public Session withEndState(long endedAt, boolean crashed) {
      Builder builder = toBuilder();
      // The long is autoboxed into the nullable Long property, which makes a getEndedAt() that was
      // null become non-null.
      builder.setEndedAt(endedAt);
      builder.setCrashed(crashed);
      return builder.build();
    }

    @AutoValue.Builder
    public abstract static class Builder {
      /** @see CrashAnalysisReport.Session#getIdentifier() CrashAnalysisReport.Session.getIdentifier() */
      @NonNull
      public abstract CrashAnalysisReport.Session.Builder setIdentifier(@NonNull String value);

      /** @see CrashAnalysisReport.Session#getIdentifierUtf8Bytes() CrashAnalysisReport.Session.getIdentifierUtf8Bytes() */
      @NonNull
      public CrashAnalysisReport.Session.Builder setIdentifierFromUtf8Bytes(@NonNull byte[] value) {
        // Decodes with the same UTF-8 charset used by getIdentifierUtf8Bytes, so passing that
        // method's output back in restores the original identifier.
        return setIdentifier(new String(value, CrashAnalysisReport.getUtf8Charset()));
      }

      @NonNull
      public abstract CrashAnalysisReport.Session.Builder setStartedAt(long value);

      /**
       * The only setter for the end time; the session-level path to it is withEndState.
       */
      @NonNull
      public abstract CrashAnalysisReport.Session.Builder setEndedAt(@NonNull Long value);

      @NonNull
      public abstract CrashAnalysisReport.Session.Builder setCrashed(boolean value);

      @NonNull
      public abstract CrashAnalysisReport.Session.Builder setEvents(@NonNull List<Event> value);

      @NonNull
      public abstract CrashAnalysisReport.Session.Builder setLog(@NonNull Log value);

      /**
       * Fails if the identifier or startedAt is missing. Crashed is already preset by builder(),
       * and the log and events are optional.
       */
      @NonNull
      public abstract CrashAnalysisReport.Session build();
    }

    /** Represents a log attached to the session. */
    @AutoValue
    public abstract static class Log {
      /**
       * The only Log property, and it is required; withLog creates a Log only for non-empty
       * content.
       */
      @NonNull
      public abstract String getContent();

      @NonNull
      public static Builder builder() {
        return new AutoValue_CrashAnalysisReport_Session_Log.Builder();
      }

      @AutoValue.Builder
      public abstract static class Builder {
        @NonNull
        public abstract Log build();

        @NonNull
        public abstract Builder setContent(@NonNull String content);
      }
    }

    /** Represents an event within a session. */
    @AutoValue
    public abstract static class Event {
      /**
       * Type, timestamp, app and device are required. Status, maps, logcat, memory, rollouts and
       * file descriptors are optional.
       */
      @NonNull
      public abstract String getType();

      public abstract long getTimestamp();

      @Nullable
      public abstract String getStatus();

      /**
       * Raw byte arrays held by value objects; AutoValue compares array properties by content in
       * equals.
       */
      @Nullable
      public abstract byte[] getMaps();

      @Nullable
      public abstract byte[] getLogcat();

      @Nullable
      public abstract Session.Event.Memory getMemory();

      @NonNull
      public abstract Session.Event.Application getApp();

      @NonNull
      public abstract Session.Event.Device getDevice();

      @Nullable
      public abstract RolloutsState getRollouts();

      @Nullable
      public abstract List<Session.Event.FileDescriptor> getFileDescriptor();

      /**
       * Lets callers change one field of an event while copying every other field into a new
       * Event.
       */
      @NonNull
      public abstract Session.Event.Builder toBuilder();

      @NonNull
      public static Builder builder() {
        // Returns an empty builder; setType, setTimestamp, setApp and setDevice must be called
        // before build().
        return new AutoValue_CrashAnalysisReport_Session_Event.Builder();
      }

      /** Represents an event's memory state. */
      @AutoValue
      public abstract static class Memory {
        /**
         * All fifteen int figures are required and have no defaults. Only the memory stat and
         * memory info JSON strings may be omitted.
         */
        public abstract int getDalvikSharedDirty();

        public abstract int getDalvikPss();

        public abstract int getDalvikPrivateDirty();

        public abstract int getNativeSharedDirty();

        public abstract int getNativePss();

        public abstract int getNativePrivateDirty();

        public abstract int getOtherSharedDirty();

        public abstract int getOtherPss();

        public abstract int getOtherPrivateDirty();

        public abstract int getTotalSwappablePss();

        public abstract int getTotalSharedDirty();

        public abstract int getTotalPss();

        public abstract int getTotalPrivateDirty();

        public abstract int getTotalSharedClean();

        public abstract int getTotalPrivateClean();

        /**
         * Optional text fields kept beside the numeric figures; either may be null on a built
         * Memory.
         */
        @Nullable
        public abstract String getMemoryStat();

        @Nullable
        public abstract String getMemInfoJson();

        @NonNull
        public static Builder builder() {
          // Every int setter must be called before build() succeeds.
          return new AutoValue_CrashAnalysisReport_Session_Event_Memory.Builder();
        }

        @AutoValue.Builder
        public abstract static class Builder {
          @NonNull
          public abstract Session.Event.Memory build();

          @NonNull
          public abstract Builder setDalvikSharedDirty(int value);

          @NonNull
          public abstract Builder setDalvikPss(int value);

          @NonNull
          public abstract Builder setDalvikPrivateDirty(int value);

          @NonNull
          public abstract Builder setNativeSharedDirty(int value);

          @NonNull
          public abstract Builder setNativePss(int value);

          @NonNull
          public abstract Builder setNativePrivateDirty(int value);

          @NonNull
          public abstract Builder setOtherSharedDirty(int value);

          @NonNull
          public abstract Builder setOtherPss(int value);

          @NonNull
          public abstract Builder setOtherPrivateDirty(int value);

          @NonNull
          public abstract Builder setTotalSwappablePss(int value);

          @NonNull
          public abstract Builder setTotalSharedDirty(int value);

          @NonNull
          public abstract Builder setTotalPss(int value);

          @NonNull
          public abstract Builder setTotalPrivateDirty(int value);

          @NonNull
          public abstract Builder setTotalSharedClean(int value);

          @NonNull
          public abstract Builder setTotalPrivateClean(int value);

          @NonNull
          public abstract Builder setMemoryStat(@Nullable String memoryStat);

          @NonNull
          public abstract Session.Event.Memory.Builder setMemInfoJson(@Nullable String memInfoJson);
        }
      }

      /** Represents a file descriptor with a named target. */
      @AutoValue
      public abstract static class FileDescriptor {
        /**
         * A name and a target, both required; an event holds a nullable list of these.
         */
        @NonNull
        public abstract String getName();

        @NonNull
        public abstract String getTarget();

        @NonNull
        public static Builder builder() {
          // Both setName and setTarget are needed before build().
          return new AutoValue_CrashAnalysisReport_Session_Event_FileDescriptor.Builder();
        }

        @AutoValue.Builder
        public abstract static class Builder {
          @NonNull
          public abstract Session.Event.FileDescriptor build();

          @NonNull
          public abstract Session.Event.FileDescriptor.Builder setName(@NonNull String name);

          @NonNull
          public abstract Session.Event.FileDescriptor.Builder setTarget(@NonNull String target);
        }
      }

      /** Rollouts state attached to an event. */
      @AutoValue
      public abstract static class RolloutsState {
        /**
         * The assignment list is required, so a RolloutsState cannot be built without one,
         * although an empty list satisfies the check.
         */
        @Encodable.Field
        @NonNull
        public abstract List<RolloutAssignment> getRolloutAssignments();

        @NonNull
        public static Builder builder() {
          return new AutoValue_CrashAnalysisReport_Session_Event_RolloutsState.Builder();
        }

        @AutoValue.Builder
        public abstract static class Builder {
          @NonNull
          public abstract RolloutsState build();

          @NonNull
          public abstract Builder setRolloutAssignments(@NonNull List<RolloutAssignment> value);
        }
      }

      /**
       * Represents a rollout assignment: parameter key and value, rollout variant and template
       * version.
       */
      @AutoValue
      public abstract static class RolloutAssignment {
        /**
         * All four properties are required; the template version is a primitive long, so it has to
         * be set even though it can never be null.
         */
        @NonNull
        public abstract String getParameterKey();

        @NonNull
        public abstract String getParameterValue();

        @NonNull
        public abstract RolloutVariant getRolloutVariant();

        @NonNull
        public abstract long getTemplateVersion();

        @NonNull
        public static Builder builder() {
          // Returns an empty builder; the key, value, variant and template version must all be
          // set.
          return new AutoValue_CrashAnalysisReport_Session_Event_RolloutAssignment.Builder();
        }

        @AutoValue.Builder
        public abstract static class Builder {
          @NonNull
          public abstract RolloutAssignment build();

          @NonNull
          public abstract Builder setParameterKey(@NonNull String value);

          @NonNull
          public abstract Builder setParameterValue(@NonNull String value);

          @NonNull
          public abstract Builder setRolloutVariant(@NonNull RolloutVariant value);

          @NonNull
          public abstract Builder setTemplateVersion(@NonNull long templateVersion);
        }

        /**
         * Represents a Rollout label: the corresponding Rollout ID and Variant ID.
         */
        @AutoValue
        public abstract static class RolloutVariant {
          /**
           * Both the rollout id and the variant id are required strings.
           */
          @NonNull
          public abstract String getRolloutId();

          @NonNull
          public abstract String getVariantId();

          public static Builder builder() {
            // Unlike the sibling builder() factories, this one carries no @NonNull marker, but it
            // still returns a fresh generated builder.
            return new AutoValue_CrashAnalysisReport_Session_Event_RolloutAssignment_RolloutVariant.Builder();
          }

          @AutoValue.Builder
          public abstract static class Builder {
            @NonNull
            public abstract Session.Event.RolloutAssignment.RolloutVariant build();

            @NonNull
            public abstract Builder setRolloutId(@NonNull String rolloutId);

            @NonNull
            public abstract Builder setVariantId(@NonNull String variantId);
          }
        }
      }

      @AutoValue
      public abstract static class Application {
        /**
         * Execution and UI orientation are required. Attributes, internal keys, background flag,
         * user, process details, network and controllers are optional.
         */
        @NonNull
        public abstract Execution getExecution();

        @Nullable
        public abstract List<CustomAttribute> getCustomAttributes();

        public abstract int getUiOrientation();

        /**
         * Uses the same CustomAttribute key/value type as getCustomAttributes, in a separate list.
         */
        @Nullable
        public abstract List<CustomAttribute> getInternalKeys();

        @Nullable
        public abstract Boolean getBackground();

        /**
         * Event-level user, kept apart from the report-level getUser() and not updated by
         * withUser.
         */
        @Nullable
        public abstract CrashAnalysisReport.User getUser();

        @Nullable
        public abstract Session.Event.Application.ProcessDetails getCurrentProcessDetails();

        @Nullable
        public abstract List<Session.Event.Application.ProcessDetails> getAppProcessDetails();

        /**
         * Event-level network, kept apart from the report's network and not touched by
         * withNetwork.
         */
        @Nullable
        public abstract Network getNetwork();

        @Nullable
        public abstract List<Session.Event.Application.Controller> getControllers();

        /**
         * Copies every current property into a new builder, so an event's application data can be
         * edited without rebuilding it from scratch.
         */
        @NonNull
        public abstract Builder toBuilder();

        @NonNull
        public static Builder builder() {
          // Returns an empty builder; setExecution and setUiOrientation are the required calls.
          return new AutoValue_CrashAnalysisReport_Session_Event_Application.Builder();
        }

        @AutoValue.Builder
        public abstract static class Builder {
          @NonNull
          public abstract Session.Event.Application build();

          @NonNull
          public abstract Builder setCustomAttributes(@NonNull List<CustomAttribute> value);

          @NonNull
          public abstract Builder setExecution(@NonNull Session.Event.Application.Execution value);

          @NonNull
          public abstract Builder setUiOrientation(int value);

          @NonNull
          public abstract Builder setInternalKeys(@NonNull List<CustomAttribute> value);

          @NonNull
          public abstract Builder setBackground(@Nullable Boolean value);

          @NonNull
          public abstract Builder setUser(@NonNull CrashAnalysisReport.User value);

          @NonNull
          public abstract Builder setCurrentProcessDetails(
              @Nullable Session.Event.Application.ProcessDetails value);

          @NonNull
          public abstract Builder setAppProcessDetails(
              @Nullable List<Session.Event.Application.ProcessDetails> value);

          @NonNull
          public abstract Builder setNetwork(@NonNull Network value);

          @NonNull
          public abstract Builder setControllers(
              @Nullable List<Session.Event.Application.Controller> value);
        }

        @AutoValue
        public abstract static class Controller {
          /**
           * Name, event and timestamp are all required; an Application holds an optional list of
           * these entries.
           */
          @NonNull
          public abstract String getName();

          @NonNull
          public abstract String getEvent();

          public abstract long getTimestamp();

          @NonNull
          public static Builder builder() {
            return new AutoValue_CrashAnalysisReport_Session_Event_Application_Controller.Builder();
          }

          @AutoValue.Builder
          public abstract static class Builder {
            @NonNull
            public abstract Session.Event.Application.Controller build();

            @NonNull
            public abstract Builder setName(@NonNull String value);

            @NonNull
            public abstract Builder setEvent(@NonNull String value);

            @NonNull
            public abstract Builder setTimestamp(long value);
          }
        }

        @AutoValue
        public abstract static class Execution {
          /**
           * All six parts are nullable, so an Execution can be built empty, or carry any mix of
           * exception, threads, ANR, exit-info, lag and file payloads.
           */
          @Nullable
          public abstract Session.Event.Application.Execution.Exception getException();

          @Nullable
          public abstract List<Session.Event.Application.Execution.Thread> getThreads();

          @Nullable
          public abstract AnrPayload getAnrPayload();

          @Nullable
          public abstract ApplicationExitInfo getAppExitInfo();

          @Nullable
          public abstract LagPayload getLagPayload();

          @Nullable
          public abstract FilesPayload getNdkPayload();

          @NonNull
          public static Builder builder() {
            // No setter is required before build().
            return new AutoValue_CrashAnalysisReport_Session_Event_Application_Execution.Builder();
          }

          @AutoValue.Builder
          public abstract static class Builder {
            @NonNull
            public abstract Session.Event.Application.Execution build();

            @NonNull
            public abstract Builder setException(
                @NonNull Session.Event.Application.Execution.Exception value);

            @NonNull
            public abstract Builder setThreads(
                @NonNull List<Session.Event.Application.Execution.Thread> value);

            @NonNull
            public abstract Builder setAnrPayload(
                @Nullable AnrPayload value);

            @NonNull
            public abstract Builder setAppExitInfo(@Nullable ApplicationExitInfo value);

            @NonNull
            public abstract Builder setLagPayload(@Nullable LagPayload value);

            @NonNull
            public abstract Session.Event.Application.Execution.Builder setNdkPayload(
                FilesPayload value);
          }

          @AutoValue
          public abstract static class LagPayload {
            /**
             * The four long figures are required; the stack list is optional.
             */
            public abstract long getInterval();

            public abstract long getThreshold();

            public abstract long getCost();

            public abstract long getThreadCost();

            @Nullable
            public abstract List<Stack> getStacks();

            @NonNull
            public static Builder builder() {
              return new AutoValue_CrashAnalysisReport_Session_Event_Application_Execution_LagPayload.Builder();
            }

            /**
             * Stacks form a tree: each node has a count, optional frames of the shared
             * Thread.Frame type, and optional child stacks of the same type. A null subStacks list
             * ends a branch.
             */
            @AutoValue
            public abstract static class Stack {
              public abstract long getCount();

              @Nullable
              public abstract List<Thread.Frame> getFrames();

              @Nullable
              public abstract List<Stack> getSubStacks();

              @NonNull
              public static Builder builder() {
                // Only setCount is required before build().
                return new AutoValue_CrashAnalysisReport_Session_Event_Application_Execution_LagPayload_Stack.Builder();
              }

              @AutoValue.Builder
              public abstract static class Builder {
                @NonNull
                public abstract Stack build();

                @NonNull
                public abstract Builder setCount(long count);

                @NonNull
                public abstract Builder setFrames(@Nullable List<Thread.Frame> frames);

                @NonNull
                public abstract Builder setSubStacks(@Nullable List<Stack> subStacks);
              }
            }

            @AutoValue.Builder
            public abstract static class Builder {
              /**
               * Fails unless interval, threshold, cost and threadCost were all set.
               */
              @NonNull
              public abstract LagPayload build();

              @NonNull
              public abstract Builder setInterval(long interval);

              @NonNull
              public abstract Builder setThreshold(long threshold);

              @NonNull
              public abstract Builder setCost(long cost);

              @NonNull
              public abstract Builder setThreadCost(long threadCost);

              @NonNull
              public abstract Builder setStacks(@Nullable List<Stack> stacks);
            }
          }

          @AutoValue
          public abstract static class Exception {
            /**
             * Type and the four primitive fields (quitApp, custom, urgent, overflowCount) are
             * required; reason, cause, language and frames are optional.
             */
            @NonNull
            public abstract String getType();

            @Nullable
            public abstract String getReason();

            public abstract boolean getQuitApp();

            public abstract boolean getCustom();

            public abstract boolean getUrgent();

            public abstract int getOverflowCount();

            /**
             * Causes form a singly linked chain of Exception objects, and a null cause marks its
             * end. For example, A caused by B caused by C reads A.getCausedBy()=B,
             * B.getCausedBy()=C, C.getCausedBy()=null.
             */
            @Nullable
            public abstract Session.Event.Application.Execution.Exception getCausedBy();

            @Nullable
            public abstract String getLanguage();

            @Nullable
            public abstract List<Thread.Frame> getFrames();

            @NonNull
            public static Builder builder() {
              // Returns an empty builder; none of the primitive flags or the overflow count has a
              // default.
              return new AutoValue_CrashAnalysisReport_Session_Event_Application_Execution_Exception.Builder();
            }

            @AutoValue.Builder
            public abstract static class Builder {
              @NonNull
              public abstract Session.Event.Application.Execution.Exception build();

              @NonNull
              public abstract Builder setType(@NonNull String value);

              @NonNull
              public abstract Builder setReason(@NonNull String value);

              @NonNull
              public abstract Builder setQuitApp(boolean value);

              @NonNull
              public abstract Builder setCustom(boolean value);

              @NonNull
              public abstract Builder setUrgent(boolean value);

              @NonNull
              public abstract Builder setOverflowCount(int value);

              @NonNull
              public abstract Builder setCausedBy(
                  @NonNull Session.Event.Application.Execution.Exception value);

              @NonNull
              public abstract Builder setLanguage(@Nullable String value);

              @NonNull
              public abstract Builder setFrames(@Nullable List<Thread.Frame> frames);
            }
          }

          @AutoValue
          public abstract static class Thread {
            /**
             * Name and importance are required; the frame list may be null.
             */
            @NonNull
            public abstract String getName();

            public abstract int getImportance();

            @Nullable
            public abstract List<Frame> getFrames();

            @NonNull
            public static Builder builder() {
              return new AutoValue_CrashAnalysisReport_Session_Event_Application_Execution_Thread.Builder();
            }

            @AutoValue
            public abstract static class Frame {
              /**
               * Symbol, offset, pc and importance are required. File and library are nullable.
               */
              @NonNull
              public abstract String getSymbol();

              @Nullable
              public abstract String getFile();

              public abstract long getOffset();

              public abstract long getPc();

              @Nullable
              public abstract String getLibrary();

              public abstract int getImportance();

              @NonNull
              public static Builder builder() {
                // Returns an empty builder; the symbol and the three numeric fields must be set
                // before build().
                return new AutoValue_CrashAnalysisReport_Session_Event_Application_Execution_Thread_Frame.Builder();
              }

              @AutoValue.Builder
              public abstract static class Builder {
                @NonNull
                public abstract Session.Event.Application.Execution.Thread.Frame build();

                @NonNull
                public abstract Builder setSymbol(@NonNull String value);

                @NonNull
                public abstract Builder setFile(@NonNull String value);

                @NonNull
                public abstract Builder setOffset(long value);

                @NonNull
                public abstract Builder setPc(long value);

                @NonNull
                public abstract Builder setLibrary(@Nullable String value);

                @NonNull
                public abstract Builder setImportance(int value);
              }
            }

            @AutoValue.Builder
            public abstract static class Builder {
              /**
               * Fails unless the name and importance are set.
               */
              @NonNull
              public abstract Session.Event.Application.Execution.Thread build();

              @NonNull
              public abstract Builder setName(@NonNull String value);

              @NonNull
              public abstract Builder setImportance(int i);

              @NonNull
              public abstract Builder setFrames(@Nullable List<Session.Event.Application.Execution.Thread.Frame> value);
            }
          }
        }

        @AutoValue
        public abstract static class ProcessDetails {
          /**
           * All four properties are required, so each ProcessDetails needs a name, pid,
           * default-process flag and importance.
           */
          @NonNull
          public abstract String getProcessName();

          public abstract int getPid();

          public abstract boolean isDefaultProcess();

          public abstract int getImportance();

          @NonNull
          public static Builder builder() {
            // Returns an empty builder with no defaults.
            return new AutoValue_CrashAnalysisReport_Session_Event_Application_ProcessDetails.Builder();
          }

          @AutoValue.Builder
          public abstract static class Builder {
            @NonNull
            public abstract Session.Event.Application.ProcessDetails build();

            @NonNull
            public abstract Builder setProcessName(@NonNull String value);

            @NonNull
            public abstract Builder setPid(int value);

            @NonNull
            public abstract Builder setDefaultProcess(boolean value);

            @NonNull
            public abstract Builder setImportance(int value);
          }
        }
      }

      /** The builder class. */
      @AutoValue.Builder
      public abstract static class Builder {
        /**
         * Fails unless type, timestamp, app and device were set.
         */
        @NonNull
        public abstract Session.Event build();

        @NonNull
        public abstract Builder setType(@NonNull String type);

        @NonNull
        public abstract Builder setTimestamp(long timestamp);

        @NonNull
        public abstract Builder setStatus(@Nullable String status);

        /**
         * Despite the parameter name, this sets the maps byte array.
         */
        @NonNull
        public abstract Builder setMaps(@Nullable byte[] status);

        /**
         * Despite the parameter name, this sets the logcat byte array.
         */
        @NonNull
        public abstract Builder setLogcat(@Nullable byte[] status);

        @NonNull
        public abstract Builder setMemory(@Nullable Session.Event.Memory value);

        @NonNull
        public abstract Builder setApp(@NonNull Session.Event.Application value);

        @NonNull
        public abstract Builder setDevice(@NonNull Session.Event.Device value);

        @NonNull
        public abstract Builder setRollouts(@NonNull RolloutsState value);

        @NonNull
        public abstract Builder setFileDescriptor(@Nullable List<FileDescriptor> fileDescriptor);
      }

      /** Represents an event's device state. */
      @AutoValue
      public abstract static class Device {
        /**
         * Battery level is a nullable Double; the other five properties are primitives and
         * required.
         */
        @Nullable
        public abstract Double getBatteryLevel();

        public abstract int getBatteryVelocity();

        public abstract boolean isProximityOn();

        public abstract int getOrientation();

        public abstract long getRamUsed();

        public abstract long getDiskUsed();

        /** @return the builder class. */
        @NonNull
        public static Builder builder() {
          // Returns an empty builder; the five primitive setters must be called before build().
          return new AutoValue_CrashAnalysisReport_Session_Event_Device.Builder();
        }

        @AutoValue.Builder
        public abstract static class Builder {
          @NonNull
          public abstract Session.Event.Device build();

          @NonNull
          public abstract Builder setBatteryLevel(Double value);

          @NonNull
          public abstract Builder setBatteryVelocity(int value);

          @NonNull
          public abstract Builder setProximityOn(boolean value);

          @NonNull
          public abstract Builder setOrientation(int value);

          @NonNull
          public abstract Builder setRamUsed(long value);

          @NonNull
          public abstract Builder setDiskUsed(long value);
        }
      }
    }
  }

  /** A key/value attribute. */
  @AutoValue
  public abstract static class CustomAttribute {
    /**
     * Both key and value are required; the same type fills the custom attribute and internal key
     * lists of an event's application.
     */
    @NonNull
    public abstract String getKey();

    @NonNull
    public abstract String getValue();

    @NonNull
    public static Builder builder() {
      return new AutoValue_CrashAnalysisReport_CustomAttribute.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
      @NonNull
      public abstract CustomAttribute build();

      @NonNull
      public abstract Builder setKey(@NonNull String value);

      @NonNull
      public abstract Builder setValue(@NonNull String value);
    }
  }

  /**
   * Source retention means this marker is dropped at compile time and leaves nothing in the class
   * files. It declares no members.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Architecture {}

  @AutoValue
  public abstract static class FilesPayload {
    /**
     * One named file with its raw bytes; both properties are required.
     */
    @AutoValue
    public abstract static class File {
      @NonNull
      public abstract String getFilename();

      @NonNull
      public abstract byte[] getContents();

      @NonNull
      public static Builder builder() {
        return new AutoValue_CrashAnalysisReport_FilesPayload_File.Builder();
      }

      @AutoValue.Builder
      public abstract static class Builder {
        /**
         * Fails unless the filename and contents were set.
         */
        public abstract File build();

        public abstract File.Builder setFilename(String filename);

        public abstract File.Builder setContents(byte[] contents);
      }
    }

    /**
     * The org id is optional; the file list is required, and an empty list passes the check.
     */
    @Nullable
    public abstract String getOrgId();

    @NonNull
    public abstract List<File> getFiles();

    @NonNull
    public static Builder builder() {
      // Returns an empty builder; setFiles must be called before build().
      return new AutoValue_CrashAnalysisReport_FilesPayload.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
      public abstract FilesPayload build();

      public abstract FilesPayload.Builder setFiles(List<File> files);

      public abstract FilesPayload.Builder setOrgId(String orgId);
    }
  }

  /**
   * Holds a single required trace file string.
   */
  @AutoValue
  public abstract static class AnrPayload {
    @AutoValue.Builder
    public abstract static class Builder {
      @NonNull
      public abstract CrashAnalysisReport.AnrPayload build();

      @NonNull
      public abstract Builder setTraceFile(@NonNull String file);
    }

    @NonNull
    public abstract String getTraceFile();

    @NonNull
    public static Builder builder() {
      return new AutoValue_CrashAnalysisReport_AnrPayload.Builder();
    }
  }

  @AutoValue
  public abstract static class ApplicationExitInfo {
    /**
     * The trace file and build-id mappings are optional; the pid, reason code, sizes, process
     * name, timestamp and importance are required.
     */
    public abstract @Nullable String getTraceFile();

    public abstract @Nullable List<BuildIdMappingForArch> getBuildIdMappingForArch();

    @NonNull
    public abstract int getPid();

    @NonNull
    public abstract int getReasonCode();

    @NonNull
    public abstract long getRss();

    @NonNull
    public abstract long getPss();

    @NonNull
    public abstract String getProcessName();

    @NonNull
    public abstract long getTimestamp();

    @NonNull
    public abstract int getImportance();

    @NonNull
    public static Builder builder() {
      // Returns an empty builder; every primitive setter and setProcessName must be called before
      // build().
      return new AutoValue_CrashAnalysisReport_ApplicationExitInfo.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
      @NonNull
      public abstract CrashAnalysisReport.ApplicationExitInfo build();

      @NonNull
      public abstract Builder setTraceFile(@Nullable String traceFile);

      @NonNull
      public abstract Builder setBuildIdMappingForArch(
          @Nullable List<BuildIdMappingForArch> buildIdMappingForArch);

      @NonNull
      public abstract Builder setPid(@NonNull int pid);

      @NonNull
      public abstract Builder setReasonCode(@NonNull int reasonCode);

      @NonNull
      public abstract Builder setRss(@NonNull long rss);

      @NonNull
      public abstract Builder setPss(@NonNull long pss);

      @NonNull
      public abstract Builder setProcessName(@NonNull String processName);

      @NonNull
      public abstract Builder setTimestamp(@NonNull long timestamp);

      @NonNull
      public abstract Builder setImportance(@NonNull int importance);
    }

    /**
     * Each entry maps an architecture and a library name to a build id, and all three strings are
     * required.
     */
    @AutoValue
    public abstract static class BuildIdMappingForArch {
      @NonNull
      public static Builder builder() {
        return new AutoValue_CrashAnalysisReport_ApplicationExitInfo_BuildIdMappingForArch.Builder();
      }

      @NonNull
      public abstract String getArch();

      @NonNull
      public abstract String getLibraryName();

      @NonNull
      public abstract String getBuildId();

      @AutoValue.Builder
      public abstract static class Builder {
        @NonNull
        public abstract BuildIdMappingForArch build();

        @NonNull
        public abstract Builder setArch(@NonNull String arch);

        @NonNull
        public abstract Builder setLibraryName(@NonNull String libraryName);

        @NonNull
        public abstract Builder setBuildId(@NonNull String buildId);
      }
    }
  }
}
