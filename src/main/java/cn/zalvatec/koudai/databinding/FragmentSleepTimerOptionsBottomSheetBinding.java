/*
 * Binds the sleep timer options sheet: a close icon, an AppleSlideSwitch, six option texts and a
 * status text, all exposed as typed fields. Both inflate overloads build the layout and pass its
 * root to bind. bind looks up the nine children one after another. It creates the instance only
 * when all nine exist, and otherwise throws with the resource name of the first id that came back
 * null. The fields are final and are set only by the private constructor, which bind alone calls.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.AppleSlideSwitch;
import cn.veldelor.lib_base.views.shape.layout.ShapeLinearLayout;
import cn.zalvatec.koudai.R;

public final class FragmentSleepTimerOptionsBottomSheetBinding implements ViewBinding {
  @NonNull
  public final ShapeLinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final AppleSlideSwitch switchTimer;

  @NonNull
  public final TextView tvOption15;

  @NonNull
  public final TextView tvOption30;

  @NonNull
  public final TextView tvOption60;

  @NonNull
  public final TextView tvOption90;

  @NonNull
  public final TextView tvOptionChapterEnd;

  @NonNull
  public final TextView tvOptionCustom;

  @NonNull
  public final TextView tvTimerStatus;

  /**
   * Each of the nine children found by bind is stored along with the root, so every field is
   * non-null on a returned instance.
   */
  private FragmentSleepTimerOptionsBottomSheetBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull ImageView ivClose, @NonNull AppleSlideSwitch switchTimer,
      @NonNull TextView tvOption15, @NonNull TextView tvOption30, @NonNull TextView tvOption60,
      @NonNull TextView tvOption90, @NonNull TextView tvOptionChapterEnd,
      @NonNull TextView tvOptionCustom, @NonNull TextView tvTimerStatus) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.switchTimer = switchTimer;
    this.tvOption15 = tvOption15;
    this.tvOption30 = tvOption30;
    this.tvOption60 = tvOption60;
    this.tvOption90 = tvOption90;
    this.tvOptionChapterEnd = tvOptionChapterEnd;
    this.tvOptionCustom = tvOptionCustom;
    this.tvTimerStatus = tvTimerStatus;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSleepTimerOptionsBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the root gets no parent layout params from this
    // overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSleepTimerOptionsBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets attachToRoot false; attaching is left to addView below, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_sleep_timer_options_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSleepTimerOptionsBottomSheetBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups follow field order, from ivClose through switchTimer and the six options to
    // tvTimerStatus. Because id is set before each search, a layout missing both tvOption60 and
    // tvTimerStatus reports only tvOption60.
    missingId: {
      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.switchTimer;
      // findChildViewById is generic, so its result is cast at this assignment. A view of another
      // class under switchTimer therefore raises ClassCastException here rather than giving null.
      AppleSlideSwitch switchTimer = ViewBindings.findChildViewById(rootView, id);
      if (switchTimer == null) {
        break missingId;
      }

      id = R.id.tvOption15;
      TextView tvOption15 = ViewBindings.findChildViewById(rootView, id);
      if (tvOption15 == null) {
        break missingId;
      }

      id = R.id.tvOption30;
      TextView tvOption30 = ViewBindings.findChildViewById(rootView, id);
      if (tvOption30 == null) {
        break missingId;
      }

      id = R.id.tvOption60;
      TextView tvOption60 = ViewBindings.findChildViewById(rootView, id);
      if (tvOption60 == null) {
        break missingId;
      }

      id = R.id.tvOption90;
      TextView tvOption90 = ViewBindings.findChildViewById(rootView, id);
      if (tvOption90 == null) {
        break missingId;
      }

      id = R.id.tvOptionChapterEnd;
      TextView tvOptionChapterEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionChapterEnd == null) {
        break missingId;
      }

      id = R.id.tvOptionCustom;
      TextView tvOptionCustom = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionCustom == null) {
        break missingId;
      }

      id = R.id.tvTimerStatus;
      TextView tvTimerStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTimerStatus == null) {
        break missingId;
      }

      // Throws ClassCastException unless the bound root is a ShapeLinearLayout.
      return new FragmentSleepTimerOptionsBottomSheetBinding((ShapeLinearLayout) rootView, ivClose,
          switchTimer, tvOption15, tvOption30, tvOption60, tvOption90, tvOptionChapterEnd,
          tvOptionCustom, tvTimerStatus);
    }
    // The message is "Missing required view with ID: " plus the resource name of the id left by
    // the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
