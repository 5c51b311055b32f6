// Stand-in for FloatingX (io.github.petterpx:floatingx, not served): where a floating view starts.
package com.petterp.floatingx.assist;

public enum FxGravity {
    DEFAULT,
    RIGHT_OR_CENTER
}
