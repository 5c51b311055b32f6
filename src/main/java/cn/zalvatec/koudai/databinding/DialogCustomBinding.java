/*
 * Maps the dialog_custom layout onto typed view fields. The layout holds two button containers,
 * one horizontal and one vertical, each with a left and a right ShapeButton, plus a close image
 * and title and content texts. The inflate overloads create the tree and delegate to bind. bind
 * resolves all nine child ids and throws on the first missing one; otherwise the constructor
 * stores every view as a public final field. getRoot returns the ShapeConstraintLayout root.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeButton;
import cn.zalvatec.koudai.R;

public final class DialogCustomBinding implements ViewBinding {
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
  public final ImageView ivDialogClose;

  @NonNull
  public final LinearLayout llButtonsHorizontal;

  @NonNull
  public final LinearLayout llButtonsVertical;

  @NonNull
  public final TextView tvDialogContent;

  @NonNull
  public final TextView tvDialogTitle;

  /**
   * Every view bind finds is stored here, so both button containers and all four buttons are
   * always available to callers together.
   */
  private DialogCustomBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull ShapeButton btnLeft, @NonNull ShapeButton btnLeftVertical,
      @NonNull ShapeButton btnRight, @NonNull ShapeButton btnRightVertical,
      @NonNull ImageView ivDialogClose, @NonNull LinearLayout llButtonsHorizontal,
      @NonNull LinearLayout llButtonsVertical, @NonNull TextView tvDialogContent,
      @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.btnLeftVertical = btnLeftVertical;
    this.btnRight = btnRight;
    this.btnRightVertical = btnRightVertical;
    this.ivDialogClose = ivDialogClose;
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
  public static DialogCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent and attachToRoot false gives the root parent-based layout params
    // without adding it. The addView below runs only when attachToParent is true, so parent must
    // then be non-null.
    View root = inflater.inflate(R.layout.dialog_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // id is set before each lookup, so breaking out of this labeled block leaves it on the first
    // view that could not be found. That id, not the last one checked, ends up in the exception
    // message.
    missingId: {
      // The layout uses snake_case ids such as btn_left, mapped to camelCase fields such as
      // btnLeft. Lookups run in alphabetical id order, which also fixes which missing view gets
      // reported first.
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

      id = R.id.iv_dialog_close;
      ImageView ivDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogClose == null) {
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

      // The cast expects the layout root to be a ShapeConstraintLayout; another root type throws
      // ClassCastException here.
      return new DialogCustomBinding((ShapeConstraintLayout) rootView, btnLeft, btnLeftVertical,
          btnRight, btnRightVertical, ivDialogClose, llButtonsHorizontal, llButtonsVertical,
          tvDialogContent, tvDialogTitle);
    }
    // Reached only after a break; getResourceName renders id as package:type/name so the message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
