/*
 * Binds the item_feedback_type layout, a LinearLayout root with one required TextView,
 * tv_item_text. Only one child is checked, so bind tests it directly instead of using a labeled
 * block, and the object keeps just the root.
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

import cn.zalvatec.koudai.R;

public final class ItemFeedbackTypeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  private ItemFeedbackTypeBinding(@NonNull LinearLayout rootView, @NonNull TextView tvItemText) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeedbackTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeedbackTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the parent only supplies layout params; the root is
    // added below on request.
    View root = inflater.inflate(R.layout.item_feedback_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeedbackTypeBinding bind(@NonNull View rootView) {
    int id = R.id.tv_item_text;
    TextView tvItemText = ViewBindings.findChildViewById(rootView, id);
    if (tvItemText == null) {
      // Resolves the numeric ID to its resource name so the message says which view is absent from
      // the layout.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires the layout root to be a LinearLayout.
    return new ItemFeedbackTypeBinding((LinearLayout) rootView, tvItemText);
  }
}
