/*
 * Immutable value holding three clock readings of one startup moment: wall-clock epoch ms,
 * elapsedRealtime and uptimeMillis. Equality compares all three through the StartupTime getters,
 * so any other StartupTime with equal readings counts as equal.
 */
package com.aliyun.emas.apm;

final class StartupTimeValue extends StartupTime {
    private final long epochMillis;
    private final long elapsedRealtime;
    private final long uptimeMillis;

    public StartupTimeValue(long epochMillis, long elapsedRealtime, long uptimeMillis) {
        this.epochMillis = epochMillis;
        this.elapsedRealtime = elapsedRealtime;
        this.uptimeMillis = uptimeMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof StartupTime) {
            StartupTime that = (StartupTime) o;
            return (this.epochMillis == that.getEpochMillis()) && (this.elapsedRealtime == that.getElapsedRealtime()) && (this.uptimeMillis == that.getUptimeMillis());
        }
        return false;
    }

    @Override
    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    @Override
    public long getEpochMillis() {
        return epochMillis;
    }

    @Override
    public long getUptimeMillis() {
        return uptimeMillis;
    }

    @Override
    public int hashCode() {
        // Multiplying by 1000003 before mixing in each field makes the field order affect the
        // hash.
        int h$ = 1;
        h$ *= 1000003;
        // Each long is folded by XOR-ing its high half into its low half, and the compound ^=
        // narrows the result to int. For example, 0x100000005 gives 0x1 XOR 0x100000005 =
        // 0x100000004, which contributes 4.
        h$ ^= (epochMillis >>> 32) ^ epochMillis;
        h$ *= 1000003;
        h$ ^= (elapsedRealtime >>> 32) ^ elapsedRealtime;
        h$ *= 1000003;
        h$ ^= (uptimeMillis >>> 32) ^ uptimeMillis;
        return h$;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("StartupTime{");
        stringBuilder.append("epochMillis=").append(epochMillis);
        stringBuilder.append(", elapsedRealtime=").append(elapsedRealtime);
        stringBuilder.append(", uptimeMillis=").append(uptimeMillis);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
