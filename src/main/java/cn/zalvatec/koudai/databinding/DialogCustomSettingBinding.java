/*
 * Maps the dialog_custom_setting layout onto typed view fields. It uses the same ids as the
 * dialog_custom binding: horizontal and vertical button containers, left and right ShapeButtons in
 * each, and title and content texts. It has no close image. The inflate overloads create the tree
 * and delegate to bind. bind resolves eight child ids in alphabetical order and throws on the
 * first missing one. Otherwise it stores all of them, along with the ShapeConstraintLayout root,
 * as public final fields.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeButton;
import cn.zalvatec.koudai.R;

public final class DialogCustomSettingBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  @NonNull
  public final ShapeButton btnLeft;

  @NonNull
  public final ShapeButton btnLeftVertical;

  @NonNull
  public final ShapeButton btnRight;

  @NonNull
  public final ShapeButton btnRightVertical;

  @NonNull
  public final LinearLayout llButtonsHorizontal;

  @NonNull
  public final LinearLayout llButtonsVertical;

  @NonNull
  public final TextView tvDialogContent;

  @NonNull
  public final TextView tvDialogTitle;

  /**
   * All eight looked-up views become fields, matching the dialog_custom binding apart from the
   * close image.
   */
  private DialogCustomSettingBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull ShapeButton btnLeft, @NonNull ShapeButton btnLeftVertical,
      @NonNull ShapeButton btnRight, @NonNull ShapeButton btnRightVertical,
      @NonNull LinearLayout llButtonsHorizontal, @NonNull LinearLayout llButtonsVertical,
      @NonNull TextView tvDialogContent, @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.btnLeftVertical = btnLeftVertical;
    this.btnRight = btnRight;
    this.btnRightVertical = btnRightVertical;
    this.llButtonsHorizontal = llButtonsHorizontal;
    this.llButtonsVertical = llButtonsVertical;
    this.tvDialogContent = tvDialogContent;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root gets layout params from parent while attachToRoot stays false. It is added to
    // parent only when attachToParent is true, so a null parent with attachToParent true fails at
    // addView.
    View root = inflater.inflate(R.layout.dialog_custom_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomSettingBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Each lookup writes id first, so a break leaves id on the first missing view. The ids match
    // R.id entries shared with the dialog_custom layout, but each one must still exist inside this
    // layout for bind to succeed.
    missingId: {
      id = R.id.btn_left;
      ShapeButton btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btn_left_vertical;
      ShapeButton btnLeftVertical = ViewBindings.findChildViewById(rootView, id);
      if (btnLeftVertical == null) {
        break missingId;
      }

      id = R.id.btn_right;
      ShapeButton btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.btn_right_vertical;
      ShapeButton btnRightVertical = ViewBindings.findChildViewById(rootView, id);
      if (btnRightVertical == null) {
        break missingId;
      }

      id = R.id.ll_buttons_horizontal;
      LinearLayout llButtonsHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (llButtonsHorizontal == null) {
        break missingId;
      }

      id = R.id.ll_buttons_vertical;
      LinearLayout llButtonsVertical = ViewBindings.findChildViewById(rootView, id);
      if (llButtonsVertical == null) {
        break missingId;
      }

      id = R.id.tv_dialog_content;
      TextView tvDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogContent == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      // The cast expects a ShapeConstraintLayout root; a layout with a different root type throws
      // ClassCastException here.
      return new DialogCustomSettingBinding((ShapeConstraintLayout) rootView, btnLeft,
          btnLeftVertical, btnRight, btnRightVertical, llButtonsHorizontal, llButtonsVertical,
          tvDialogContent, tvDialogTitle);
    }
    // Only reached through a break; the numeric id becomes a package:type/name string so the
    // NullPointerException states which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
