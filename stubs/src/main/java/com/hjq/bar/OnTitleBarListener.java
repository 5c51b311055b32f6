// Stands in for TitleBar's com.hjq.bar.OnTitleBarListener (com.github.getActivity:TitleBar, not served by any registry).
package com.hjq.bar;

public interface OnTitleBarListener {
    void onLeftClick(TitleBar titleBar);

    void onTitleClick(TitleBar titleBar);

    void onRightClick(TitleBar titleBar);
}
