// Stand-in for FloatingX (io.github.petterpx:floatingx, not served): settings of an app-wide floating view.
package com.petterp.floatingx.assist.helper;

public class FxAppHelper extends FxBasisHelper {
}
