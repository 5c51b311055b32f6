/*
 * Binds the layout_download_ad layout, exposing its ShapeConstraintLayout root twice, as rootView
 * and contentRoot, plus a FrameLayout icon container. inflate creates the tree and calls bind.
 * bind resolves four child IDs in order and throws a NullPointerException naming the first one it
 * cannot find.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeButton;
import cn.zalvatec.koudai.R;

public final class LayoutDownloadAdBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, because bind casts rootView itself to obtain it.
   */
  @NonNull
  public final ShapeConstraintLayout contentRoot;

  @NonNull
  public final FrameLayout iconContainer;

  /**
   * ivIconContainer is stored under the field name iconContainer.
   */
  private LayoutDownloadAdBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull ShapeConstraintLayout contentRoot, @NonNull ShapeButton btnDownload,
      @NonNull FrameLayout ivIconContainer, @NonNull TextView tvAppName,
      @NonNull TextView tvGoldCoinReward) {
    this.rootView = rootView;
    this.contentRoot = contentRoot;
    this.iconContainer = ivIconContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDownloadAdBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDownloadAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent makes the addView call throw.
    View root = inflater.inflate(R.layout.layout_download_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDownloadAdBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root of another type throws ClassCastException before
    // a missing child can be reported.
    ShapeConstraintLayout contentRoot = (ShapeConstraintLayout) rootView;
    int id;
    // The IDs mix snake_case and camelCase, and each must match the layout exactly. A failed match
    // breaks here with id holding that ID.
    missingId: {
      id = R.id.btn_download;
      ShapeButton btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.iv_icon_container;
      FrameLayout ivIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (ivIconContainer == null) {
        break missingId;
      }

      id = R.id.tv_app_name;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tvGoldCoinReward;
      TextView tvGoldCoinReward = ViewBindings.findChildViewById(rootView, id);
      if (tvGoldCoinReward == null) {
        break missingId;
      }

      return new LayoutDownloadAdBinding((ShapeConstraintLayout) rootView, contentRoot, btnDownload,
          ivIconContainer, tvAppName, tvGoldCoinReward);
    }
    // Names the missing view from the last ID assigned before the break, for example tv_app_name
    // if only that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
