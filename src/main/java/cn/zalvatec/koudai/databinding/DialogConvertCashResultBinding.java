/*
 * Maps the dialog_convert_cash_result layout onto typed view fields. The inflate overloads create
 * the tree and delegate to bind. bind resolves six required child ids in a fixed order, throws
 * with the first missing id's resource name, and otherwise builds an instance. That instance
 * exposes the root plus five views: the watch-video frame, the close and state images, the text
 * row and the count text.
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
import cn.veldelor.lib_base.views.shape.layout.ShapeFrameLayout;
import cn.zalvatec.koudai.R;

public final class DialogConvertCashResultBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Public fields are final and filled only by the constructor, so a binding instance never points
   * at views from two different trees.
   */
  @NonNull
  public final ShapeFrameLayout btnWatchVideo;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivState;

  @NonNull
  public final LinearLayout llText;

  @NonNull
  public final TextView tvCount;

  /**
   * Takes clDialogContent from bind along with the other views, but only the root and five views
   * are stored as fields.
   */
  private DialogConvertCashResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeFrameLayout btnWatchVideo, @NonNull ShapeConstraintLayout clDialogContent,
      @NonNull ImageView ivClose, @NonNull ImageView ivState, @NonNull LinearLayout llText,
      @NonNull TextView tvCount) {
    this.rootView = rootView;
    this.btnWatchVideo = btnWatchVideo;
    this.ivClose = ivClose;
    this.ivState = ivState;
    this.llText = llText;
    this.tvCount = tvCount;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConvertCashResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConvertCashResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root gets layout params from parent even though attachToRoot is false. It is added only
    // when attachToParent is true, so callers asking for attachment must supply a non-null parent.
    View root = inflater.inflate(R.layout.dialog_convert_cash_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConvertCashResultBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // id is assigned before each lookup, so a break leaves it on the missing view. The order is
    // btnWatchVideo, clDialogContent, ivClose, ivState, llText, tvCount, and all six must exist in
    // the layout.
    missingId: {
      id = R.id.btnWatchVideo;
      ShapeFrameLayout btnWatchVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnWatchVideo == null) {
        break missingId;
      }

      id = R.id.clDialogContent;
      ShapeConstraintLayout clDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (clDialogContent == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivState;
      ImageView ivState = ViewBindings.findChildViewById(rootView, id);
      if (ivState == null) {
        break missingId;
      }

      id = R.id.llText;
      LinearLayout llText = ViewBindings.findChildViewById(rootView, id);
      if (llText == null) {
        break missingId;
      }

      id = R.id.tvCount;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; a mismatched root fails with
      // ClassCastException.
      return new DialogConvertCashResultBinding((ConstraintLayout) rootView, btnWatchVideo,
          clDialogContent, ivClose, ivState, llText, tvCount);
    }
    // Only reached via a break; the id is turned into its package:type/name resource string so the
    // message identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
