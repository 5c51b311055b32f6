/*
 * Binds the item_withdrawal_step layout, which holds a step node and checkmark image, a title and
 * subtitle, and two timeline views under a ConstraintLayout root. inflate builds the tree and
 * calls bind. bind resolves eight child IDs in sequence and throws a NullPointerException naming
 * the first absent one. If all are present, it passes them to the private constructor.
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

import cn.zalvatec.koudai.R;

public final class ItemWithdrawalStepBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView stepNode;

  @NonNull
  public final ImageView checkmark;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Typed as plain View, so any view class placed under vTimeline in the layout binds without a
   * cast failure.
   */
  @NonNull
  public final View timeline;

  @NonNull
  public final View timelineTop;

  /**
   * checkmark comes last here because vTitleCheckmark is the last ID bind looks up, even though
   * the field is declared second.
   */
  private ItemWithdrawalStepBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView stepNode, @NonNull LinearLayout stepContent,
      @NonNull LinearLayout stepTitle, @NonNull TextView subtitle, @NonNull TextView title,
      @NonNull View timeline, @NonNull View timelineTop, @NonNull ImageView checkmark) {
    this.rootView = rootView;
    this.stepNode = stepNode;
    this.checkmark = checkmark;
    this.subtitle = subtitle;
    this.title = title;
    this.timeline = timeline;
    this.timelineTop = timelineTop;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWithdrawalStepBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is not attached and gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWithdrawalStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params here. When attachToParent is
    // true, the explicit addView needs a non-null parent.
    View root = inflater.inflate(R.layout.item_withdrawal_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWithdrawalStepBinding bind(@NonNull View rootView) {
    int id;
    // Each null result breaks to the throw below with id set to the failing ID. If only
    // vTimelineTop is missing, the first six lookups pass, and the message names vTimelineTop.
    missingId: {
      id = R.id.ivStepNode;
      ImageView stepNode = ViewBindings.findChildViewById(rootView, id);
      if (stepNode == null) {
        break missingId;
      }

      id = R.id.llStepContent;
      LinearLayout stepContent = ViewBindings.findChildViewById(rootView, id);
      if (stepContent == null) {
        break missingId;
      }

      id = R.id.llStepTitle;
      LinearLayout stepTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepTitle == null) {
        break missingId;
      }

      id = R.id.tvStepSubtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.tvStepTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.vTimeline;
      // findChildViewById searches below rootView only and returns null if no descendant has this
      // ID.
      View timeline = ViewBindings.findChildViewById(rootView, id);
      if (timeline == null) {
        break missingId;
      }

      id = R.id.vTimelineTop;
      View timelineTop = ViewBindings.findChildViewById(rootView, id);
      if (timelineTop == null) {
        break missingId;
      }

      id = R.id.vTitleCheckmark;
      ImageView checkmark = ViewBindings.findChildViewById(rootView, id);
      if (checkmark == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a ConstraintLayout.
      return new ItemWithdrawalStepBinding((ConstraintLayout) rootView, stepNode, stepContent,
          stepTitle, subtitle, title, timeline, timelineTop, checkmark);
    }
    // Converts the failing numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
