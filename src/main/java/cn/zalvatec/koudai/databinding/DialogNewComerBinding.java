/*
 * Binds the views of the dialog_new_comer layout to typed final fields. The inflate methods build
 * the layout and delegate to bind, which finds seven child ids in a fixed order. It returns an
 * instance only if all are present; otherwise it throws a NullPointerException naming the first
 * missing id.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.layout.ShapeRecyclerView;
import cn.veldelor.lib_base.views.shape.view.ShapeButton;
import cn.zalvatec.koudai.R;

public final class DialogNewComerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeButton btnNewComerDialog;

  @NonNull
  public final ImageView ivNewComerDialogClose;

  /**
   * Typed as ShapeRecyclerView, so the element with this id in the layout must be that class or a
   * subclass, or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final ShapeRecyclerView rvNewComerDialog;

  @NonNull
  public final TextView tvNewComerDialogGiveUp;

  @NonNull
  public final TextView tvNewComerDialogTitle;

  /**
   * clNewComerDialogContent and tvNewComerDialogTime are passed in but not stored. bind only
   * requires that they be found.
   */
  private DialogNewComerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeButton btnNewComerDialog,
      @NonNull ConstraintLayout clNewComerDialogContent, @NonNull ImageView ivNewComerDialogClose,
      @NonNull ShapeRecyclerView rvNewComerDialog, @NonNull TextView tvNewComerDialogGiveUp,
      @NonNull TextView tvNewComerDialogTime, @NonNull TextView tvNewComerDialogTitle) {
    this.rootView = rootView;
    this.btnNewComerDialog = btnNewComerDialog;
    this.ivNewComerDialogClose = ivNewComerDialogClose;
    this.rvNewComerDialog = rvNewComerDialog;
    this.tvNewComerDialogGiveUp = tvNewComerDialogGiveUp;
    this.tvNewComerDialogTitle = tvNewComerDialogTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewComerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewComerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to the addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_new_comer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewComerBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so a failed lookup leaves it naming the missing view.
    int id;
    // Every null result breaks to the throw after this block; the return runs only after seven
    // successful lookups.
    missingId: {
      id = R.id.btnNewComerDialog;
      ShapeButton btnNewComerDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnNewComerDialog == null) {
        break missingId;
      }

      id = R.id.clNewComerDialogContent;
      ConstraintLayout clNewComerDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (clNewComerDialogContent == null) {
        break missingId;
      }

      id = R.id.ivNewComerDialogClose;
      ImageView ivNewComerDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (ivNewComerDialogClose == null) {
        break missingId;
      }

      id = R.id.rvNewComerDialog;
      ShapeRecyclerView rvNewComerDialog = ViewBindings.findChildViewById(rootView, id);
      if (rvNewComerDialog == null) {
        break missingId;
      }

      id = R.id.tvNewComerDialogGiveUp;
      TextView tvNewComerDialogGiveUp = ViewBindings.findChildViewById(rootView, id);
      if (tvNewComerDialogGiveUp == null) {
        break missingId;
      }

      // Still required: a null here aborts the bind even though no field exposes this view.
      id = R.id.tvNewComerDialogTime;
      TextView tvNewComerDialogTime = ViewBindings.findChildViewById(rootView, id);
      if (tvNewComerDialogTime == null) {
        break missingId;
      }

      id = R.id.tvNewComerDialogTitle;
      TextView tvNewComerDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNewComerDialogTitle == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a ConstraintLayout.
      return new DialogNewComerBinding((ConstraintLayout) rootView, btnNewComerDialog,
          clNewComerDialogContent, ivNewComerDialogClose, rvNewComerDialog, tvNewComerDialogGiveUp,
          tvNewComerDialogTime, tvNewComerDialogTitle);
    }
    // Only the first missing view in lookup order is reported. If btnNewComerDialog and
    // tvNewComerDialogTitle were both missing, btnNewComerDialog would be named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
