/*
 * Binds the more-options bottom sheet layout and exposes the report row, the WeChat share row and
 * the cancel text as typed fields. inflate builds the tree, adds it to a parent if asked, and
 * passes the root to bind. bind checks seven child ids in a fixed order and calls the private
 * constructor only when all seven were found. A layout without any one of them cannot be bound,
 * because bind throws with the name of the first absent id.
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

import cn.veldelor.lib_base.views.shape.layout.ShapeLinearLayout;
import cn.zalvatec.koudai.R;

public final class FragmentPlayerMoreOptionsBottomSheetBinding implements ViewBinding {
  @NonNull
  public final ShapeLinearLayout rootView;

  @NonNull
  public final LinearLayout llReport;

  @NonNull
  public final LinearLayout llShareWeChat;

  @NonNull
  public final TextView tvCancel;

  /**
   * All seven looked-up children arrive here; the root, both rows and the cancel text become
   * fields.
   */
  private FragmentPlayerMoreOptionsBottomSheetBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull ImageView ivReport, @NonNull ImageView ivShareWeChat,
      @NonNull LinearLayout llReport, @NonNull LinearLayout llShareWeChat,
      @NonNull TextView tvCancel, @NonNull TextView tvReport,
      @NonNull TextView tvShareWeChat) {
    this.rootView = rootView;
    this.llReport = llReport;
    this.llShareWeChat = llShareWeChat;
    this.tvCancel = tvCancel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayerMoreOptionsBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Uses no parent and never attaches, so the caller decides where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayerMoreOptionsBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; when attachToParent is true, addView does it and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_player_more_options_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayerMoreOptionsBottomSheetBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in this order: ivReport, ivShareWeChat, llReport, llShareWeChat, tvCancel,
    // tvReport, tvShareWeChat. If both llReport and tvCancel were absent, only llReport is
    // reported, because the first null breaks out of the block with id still holding that view's
    // id.
    missingId: {
      id = R.id.ivReport;
      ImageView ivReport = ViewBindings.findChildViewById(rootView, id);
      if (ivReport == null) {
        break missingId;
      }

      id = R.id.ivShareWeChat;
      ImageView ivShareWeChat = ViewBindings.findChildViewById(rootView, id);
      if (ivShareWeChat == null) {
        break missingId;
      }

      id = R.id.llReport;
      LinearLayout llReport = ViewBindings.findChildViewById(rootView, id);
      if (llReport == null) {
        break missingId;
      }

      id = R.id.llShareWeChat;
      LinearLayout llShareWeChat = ViewBindings.findChildViewById(rootView, id);
      if (llShareWeChat == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvReport;
      TextView tvReport = ViewBindings.findChildViewById(rootView, id);
      if (tvReport == null) {
        break missingId;
      }

      id = R.id.tvShareWeChat;
      TextView tvShareWeChat = ViewBindings.findChildViewById(rootView, id);
      if (tvShareWeChat == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the bound root is a ShapeLinearLayout.
      return new FragmentPlayerMoreOptionsBottomSheetBinding((ShapeLinearLayout) rootView,
          ivReport, ivShareWeChat, llReport, llShareWeChat, tvCancel, tvReport, tvShareWeChat);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is "Missing required view with ID: " followed by the resource name, e.g. the
    // entry name of tvShareWeChat when only that view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
