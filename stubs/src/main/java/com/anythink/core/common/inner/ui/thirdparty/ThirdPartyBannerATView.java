// Stand-in for the TopOn/Taku SDK's internal third-party banner view.
package com.anythink.core.common.inner.ui.thirdparty;

import android.content.Context;
import android.widget.FrameLayout;

public class ThirdPartyBannerATView extends FrameLayout {
    public ThirdPartyBannerATView(Context context) { super(context); }
}
