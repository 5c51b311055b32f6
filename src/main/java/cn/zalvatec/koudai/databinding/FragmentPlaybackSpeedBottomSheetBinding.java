/*
 * Binds the playback-speed bottom sheet. Its root is a ShapeLinearLayout with a close icon, a
 * SeekBar, a current-speed label, a reset label and six speed labels. Both inflate overloads
 * inflate the layout without attaching it and pass the root to bind. bind checks 11 child ids in
 * order before it builds the binding. The binding holds no state beyond final view references, so
 * the code that owns the sheet must keep the SeekBar and the labels consistent.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.layout.ShapeLinearLayout;
import cn.zalvatec.koudai.R;

/**
 * 播放设置 - 倍速修改
 * 0.5，1.0，1.5，2.0，2.5，3.0 六个倍数
 */
public final class FragmentPlaybackSpeedBottomSheetBinding implements ViewBinding {
  @NonNull
  public final ShapeLinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final SeekBar seekBarSpeed;

  @NonNull
  public final TextView tvCurrentSpeed;

  @NonNull
  public final TextView tvReset;

  /**
   * The six speed label fields are separate references, and nothing in this binding links a label
   * to a SeekBar position.
   */
  @NonNull
  public final TextView tvSpeed05;

  @NonNull
  public final TextView tvSpeed10;

  @NonNull
  public final TextView tvSpeed15;

  @NonNull
  public final TextView tvSpeed20;

  @NonNull
  public final TextView tvSpeed25;

  @NonNull
  public final TextView tvSpeed30;

  /**
   * The parameters follow bind's lookup order. Eight consecutive TextView parameters share one
   * type, so swapping two arguments would compile and silently cross the labels, for example
   * tvSpeed15 with tvSpeed20.
   */
  private FragmentPlaybackSpeedBottomSheetBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull ImageView ivClose, @NonNull LinearLayout llSpeedLabels, @NonNull SeekBar seekBarSpeed,
      @NonNull TextView tvCurrentSpeed, @NonNull TextView tvReset, @NonNull TextView tvSpeed05,
      @NonNull TextView tvSpeed10, @NonNull TextView tvSpeed15, @NonNull TextView tvSpeed20,
      @NonNull TextView tvSpeed25, @NonNull TextView tvSpeed30) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.seekBarSpeed = seekBarSpeed;
    this.tvCurrentSpeed = tvCurrentSpeed;
    this.tvReset = tvReset;
    this.tvSpeed05 = tvSpeed05;
    this.tvSpeed10 = tvSpeed10;
    this.tvSpeed15 = tvSpeed15;
    this.tvSpeed20 = tvSpeed20;
    this.tvSpeed25 = tvSpeed25;
    this.tvSpeed30 = tvSpeed30;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * 播放设置 - 倍速修改
   * 0.5，1.0，1.5，2.0，2.5，3.0 六个倍数
   */
  @NonNull
  public static FragmentPlaybackSpeedBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // This form inflates without a parent, so the ShapeLinearLayout root carries no container
    // layout params until it is added somewhere.
    return inflate(inflater, null, false);
  }

  /**
   * 播放设置 - 倍速修改
   * 0.5，1.0，1.5，2.0，2.5，3.0 六个倍数
   */
  @NonNull
  public static FragmentPlaybackSpeedBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Setting attach to false keeps the return value as the ShapeLinearLayout root. When
    // attachToParent is true, parent must not be null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_playback_speed_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlaybackSpeedBottomSheetBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Example: tvSpeed25 is missing. ivClose through tvSpeed20 are found, id becomes
    // R.id.tvSpeed25, and the message ends with a name of the form package:id/tvSpeed25. tvSpeed30
    // is never looked up in that call.
    missingId: {
      ImageView ivClose = ViewBindings.findChildViewById(rootView, R.id.ivClose);
      if (ivClose == null) {
        id = R.id.ivClose;
        break missingId;
      }

      // llSpeedLabels must be present for bind to succeed, even though the binding keeps no field
      // for it.
      LinearLayout llSpeedLabels = ViewBindings.findChildViewById(rootView, R.id.llSpeedLabels);
      if (llSpeedLabels == null) {
        id = R.id.llSpeedLabels;
        break missingId;
      }

      SeekBar seekBarSpeed = ViewBindings.findChildViewById(rootView, R.id.seekBarSpeed);
      if (seekBarSpeed == null) {
        id = R.id.seekBarSpeed;
        break missingId;
      }

      TextView tvCurrentSpeed = ViewBindings.findChildViewById(rootView, R.id.tvCurrentSpeed);
      if (tvCurrentSpeed == null) {
        id = R.id.tvCurrentSpeed;
        break missingId;
      }

      TextView tvReset = ViewBindings.findChildViewById(rootView, R.id.tvReset);
      if (tvReset == null) {
        id = R.id.tvReset;
        break missingId;
      }

      TextView tvSpeed05 = ViewBindings.findChildViewById(rootView, R.id.tvSpeed05);
      if (tvSpeed05 == null) {
        id = R.id.tvSpeed05;
        break missingId;
      }

      TextView tvSpeed10 = ViewBindings.findChildViewById(rootView, R.id.tvSpeed10);
      if (tvSpeed10 == null) {
        id = R.id.tvSpeed10;
        break missingId;
      }

      TextView tvSpeed15 = ViewBindings.findChildViewById(rootView, R.id.tvSpeed15);
      if (tvSpeed15 == null) {
        id = R.id.tvSpeed15;
        break missingId;
      }

      TextView tvSpeed20 = ViewBindings.findChildViewById(rootView, R.id.tvSpeed20);
      if (tvSpeed20 == null) {
        id = R.id.tvSpeed20;
        break missingId;
      }

      TextView tvSpeed25 = ViewBindings.findChildViewById(rootView, R.id.tvSpeed25);
      if (tvSpeed25 == null) {
        id = R.id.tvSpeed25;
        break missingId;
      }

      TextView tvSpeed30 = ViewBindings.findChildViewById(rootView, R.id.tvSpeed30);
      if (tvSpeed30 == null) {
        id = R.id.tvSpeed30;
        break missingId;
      }

      // The root is cast unchecked, so the layout's top view must be a ShapeLinearLayout. Any
      // other type throws ClassCastException rather than the missing-view error.
      return new FragmentPlaybackSpeedBottomSheetBinding((ShapeLinearLayout) rootView, ivClose,
          llSpeedLabels, seekBarSpeed, tvCurrentSpeed, tvReset, tvSpeed05, tvSpeed10, tvSpeed15,
          tvSpeed20, tvSpeed25, tvSpeed30);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is an unchecked NullPointerException, so callers of bind or inflate need no
    // throws clause, and a broken layout surfaces at runtime on first inflation.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
