// Stands for the crash SDK's StackFrame of a custom exception.
package com.aliyun.emas.apm.crash;

public class StackFrame {
    private final String symbol;
    private final String file;
    private final long line;
    private final String library;
    private final long address;

    public StackFrame(String symbol, String file, long line, String library, long address) {
        this.symbol = symbol;
        this.file = file;
        this.line = line;
        this.library = library;
        this.address = address;
    }

    public String getSymbol() { return symbol; }

    public String getFile() { return file; }

    public long getLine() { return line; }

    public String getLibrary() { return library; }

    public long getAddress() { return address; }
}
