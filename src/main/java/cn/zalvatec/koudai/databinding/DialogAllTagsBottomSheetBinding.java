/*
 * Maps the dialog_all_tags_bottom_sheet layout onto typed view fields. The inflate overloads build
 * the view tree and pass its root to bind. bind looks up each required child, throws if any is
 * absent, and otherwise builds the binding, so a returned instance always holds non-null views.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.zalvatec.koudai.R;

public final class DialogAllTagsBottomSheetBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final RecyclerView tagsRecyclerView;

  private DialogAllTagsBottomSheetBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull ImageView closeButton, @NonNull RecyclerView tagsRecyclerView,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.tagsRecyclerView = tagsRecyclerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAllTagsBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAllTagsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with attachToRoot false while still receiving parent, so it gets layout
    // params from parent without being added. It is added here only on request, which means parent
    // must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_all_tags_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAllTagsBottomSheetBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Each step sets id before its lookup, so a break leaves id on the first view not found. The
    // checks run in the order ivClose, rvAllTags, tvTitle, and all three are required.
    missingId: {
      id = R.id.ivClose;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.rvAllTags;
      RecyclerView tagsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (tagsRecyclerView == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast expects the layout root to be a ShapeConstraintLayout; any other root type fails
      // here with ClassCastException.
      return new DialogAllTagsBottomSheetBinding((ShapeConstraintLayout) rootView, closeButton,
          tagsRecyclerView, titleText);
    }
    // Reached only by a break, when id names the missing view; getResourceName turns it into a
    // readable package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
