/*
 * Binds the sleep timer picker sheet: two NumberPickers, npHours and npMinutes, the cancel and
 * confirm texts, and a plain View named viewSelectedBackground. inflate builds the tree, attaches
 * it only on request, and hands the root to bind. bind looks up all five children in order and
 * returns an instance only when every one was found; otherwise it throws with the name of the
 * first missing id. After construction, every field refers to a view that was found under the
 * bound root.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.layout.ShapeLinearLayout;
import cn.zalvatec.koudai.R;

public final class FragmentSleepTimerBottomSheetBinding implements ViewBinding {
  @NonNull
  public final ShapeLinearLayout rootView;

  @NonNull
  public final NumberPicker npHours;

  @NonNull
  public final NumberPicker npMinutes;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final View viewSelectedBackground;

  /**
   * Stores the root and all five children; once bind returns, none of these fields is null.
   */
  private FragmentSleepTimerBottomSheetBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull NumberPicker npHours, @NonNull NumberPicker npMinutes,
      @NonNull TextView tvCancel, @NonNull TextView tvConfirm,
      @NonNull View viewSelectedBackground) {
    this.rootView = rootView;
    this.npHours = npHours;
    this.npMinutes = npMinutes;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.viewSelectedBackground = viewSelectedBackground;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSleepTimerBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root has no parent layout params until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSleepTimerBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never done by the inflater; when attachToParent is true, addView does it and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_sleep_timer_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSleepTimerBottomSheetBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is updated before each lookup, so after a break it names the view that was missing. For
    // example, if both pickers exist but tvCancel does not, the exception names tvCancel and
    // tvConfirm is never searched for.
    missingId: {
      id = R.id.npHours;
      NumberPicker npHours = ViewBindings.findChildViewById(rootView, id);
      if (npHours == null) {
        break missingId;
      }

      id = R.id.npMinutes;
      NumberPicker npMinutes = ViewBindings.findChildViewById(rootView, id);
      if (npMinutes == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvConfirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.viewSelectedBackground;
      // The lookup is typed as a plain View, so any widget class under this id satisfies the
      // check.
      View viewSelectedBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewSelectedBackground == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ShapeLinearLayout.
      return new FragmentSleepTimerBottomSheetBinding((ShapeLinearLayout) rootView, npHours,
          npMinutes, tvCancel, tvConfirm, viewSelectedBackground);
    }
    // getResourceName converts the id into a readable package:type/entry name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
