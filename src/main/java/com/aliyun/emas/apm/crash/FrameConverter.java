// Stands for the crash SDK's FrameConverter: keeps at most 1024 frames of a stack, the top ones.
package com.aliyun.emas.apm.crash;

import java.util.Arrays;

class FrameConverter {
    StackTraceElement[] convert(StackTraceElement[] stack) {
        // Shorter stacks come back as the same array; a 2000-frame stack is copied down to frames
        // 0 to 1023.
        return stack.length > 1024 ? Arrays.copyOf(stack, 1024) : stack;
    }
}
