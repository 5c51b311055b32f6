/*
 * Parses the process's /proc/self/status into a ProcStatus holding VmSize, VmRSS and thread count,
 * and keeps the prior snapshot as previous. The singleton is shared. getSnapshot returns null
 * until refresh has run, which ThreadCountRule does on each check.
 */
package com.aliyun.emas.apm.mem.monitor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcStatusReader {
    public static ProcStatusReader getInstance() {
        return SingletonHolder.getInstance();
    }

    public abstract static class SingletonHolder {
        private static final ProcStatusReader instance = new ProcStatusReader();

        public static ProcStatusReader getInstance() {
            return instance;
        }
    }

    private ProcStatus previous;
    private ProcStatus current;

    private final Pattern vmSizePattern = Pattern.compile("VmSize:\\s*(\\d+)\\s*kB");
    private final Pattern vmRssPattern = Pattern.compile("VmRSS:\\s*(\\d+)\\s*kB");
    private final Pattern threadsPattern = Pattern.compile("Threads:\\s*(\\d+)\\s*");

    private ProcStatusReader() {
    }

    public ProcStatus getSnapshot() {
        return this.current;
    }

    public void refresh() {
        // A fresh ProcStatus replaces current before reading. A failed or partial read therefore
        // leaves unparsed fields at ProcStatus's initial values instead of the last reading, while
        // the old snapshot moves to previous.
        this.previous = this.current;
        this.current = new ProcStatus();

        try (BufferedReader br = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while (null != (line = br.readLine())) {
                // startsWith picks the line cheaply and the pattern extracts the digits. For
                // example, "VmRSS:  123456 kB" sets vmRss to 123456, in kB.
                if (line.startsWith("VmSize")) {
                    Matcher m = vmSizePattern.matcher(line);
                    if (m.find()) {
                        String value = m.group(1);
                        current.setVmSize(parseIntOrZero(value));
                    }
                } else if (line.startsWith("VmRSS")) {
                    Matcher m = vmRssPattern.matcher(line);
                    if (m.find()) {
                        String value = m.group(1);
                        current.setVmRss(parseIntOrZero(value));
                    }
                } else if (line.startsWith("Threads")) {
                    Matcher m = threadsPattern.matcher(line);
                    if (m.find()) {
                        String value = m.group(1);
                        current.setThreads(parseIntOrZero(value));
                    }
                }
            }
        } catch (IOException ignore) {
        }
    }

    /**
     * The patterns admit only digits, so the only failure is overflow: a value above 2147483647
     * becomes 0.
     */
    private int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignore) {
        }
        return 0;
    }
}
