// Stands for the crash SDK's ExceptionModel: an exception the app reports itself.
package com.aliyun.emas.apm.crash;

import java.util.List;

public class ExceptionModel {
    public enum Language { JAVA }

    private final String name;
    private final String reason;
    private final List<StackFrame> stackFrames;
    private final boolean custom;
    private final boolean urgent;
    private final boolean quitApp;

    public ExceptionModel(String name, String reason, List<StackFrame> stackFrames, boolean custom, boolean urgent,
                          boolean quitApp) {
        this.name = name;
        this.reason = reason;
        this.stackFrames = stackFrames;
        this.custom = custom;
        this.urgent = urgent;
        this.quitApp = quitApp;
    }

    public String getName() { return name; }

    public String getReason() { return reason; }

    public List<StackFrame> getStackFrames() { return stackFrames; }

    public boolean isCustom() { return custom; }

    public boolean isUrgent() { return urgent; }

    public boolean isQuitApp() { return quitApp; }

    public Language getLanguage() { return Language.JAVA; }
}
