// Stand-in for the TopOn/Taku ad SDK's ATAdConst (the currency the app reads).
package com.anythink.core.api;

public final class ATAdConst {
    private ATAdConst() {}

    public static final class CURRENCY {
        public static final int RMB = 1;

        private CURRENCY() {}
    }
}
