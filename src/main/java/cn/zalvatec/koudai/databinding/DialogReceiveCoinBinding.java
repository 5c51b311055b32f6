/*
 * Gives typed access to the receive-coin dialog layout, whose root is a ConstraintLayout with a
 * ShapeConstraintLayout under id clDialogContent among its descendants. The inflate overloads
 * inflate the layout and hand the root to bind, which looks up six child ids in order and throws
 * at the first absent one. Only the root, the watch-video button, the close image and the main
 * amount text are stored; clDialogContent, llAmount and tvTitle must exist but are not exposed.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeTextView;
import cn.zalvatec.koudai.R;

public final class DialogReceiveCoinBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeTextView btnWatchVideo;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvMainAmount;

  private DialogReceiveCoinBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeTextView btnWatchVideo, @NonNull ShapeConstraintLayout clDialogContent,
      @NonNull ImageView ivClose, @NonNull LinearLayout llAmount, @NonNull TextView tvMainAmount,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnWatchVideo = btnWatchVideo;
    this.ivClose = ivClose;
    this.tvMainAmount = tvMainAmount;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReceiveCoinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReceiveCoinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, since it receives the root by addView
    // after inflation. The parent passed here only supplies layout params.
    View root = inflater.inflate(R.layout.dialog_receive_coin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReceiveCoinBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.btnWatchVideo;
      ShapeTextView btnWatchVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnWatchVideo == null) {
        break missingId;
      }

      id = R.id.clDialogContent;
      // The view under clDialogContent must be a ShapeConstraintLayout or a subclass of it, or the
      // assignment cast throws ClassCastException.
      ShapeConstraintLayout clDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (clDialogContent == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.llAmount;
      LinearLayout llAmount = ViewBindings.findChildViewById(rootView, id);
      if (llAmount == null) {
        break missingId;
      }

      id = R.id.tvMainAmount;
      TextView tvMainAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvMainAmount == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; unlike the content view, the root only needs
      // to be a ConstraintLayout.
      return new DialogReceiveCoinBinding((ConstraintLayout) rootView, btnWatchVideo,
          clDialogContent, ivClose, llAmount, tvMainAmount, tvTitle);
    }
    // For a layout lacking both ivClose and tvTitle, the message names ivClose, the earlier check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
