/*
 * Gives typed access to the views of the new-comer red packet dialog layout. Both inflate
 * overloads inflate that layout and end in bind, which can also be called directly on a root
 * inflated elsewhere. bind looks up fourteen child ids in a fixed order and throws at the first
 * one that is absent, so a binding object exists only when every one of them was found. The root
 * and ten of the found views are then kept in final public fields.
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

import cn.veldelor.lib_base.views.shape.view.ShapeTextView;
import cn.zalvatec.koudai.R;

public final class DialogNewComerRedPacketBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnNewComerAccept;

  @NonNull
  public final ConstraintLayout clNewComerRedPacketClose;

  @NonNull
  public final ConstraintLayout clNewComerRedPacketOpen;

  @NonNull
  public final ImageView ivClick;

  @NonNull
  public final ImageView ivNewComerRedPacketAmountBackground;

  @NonNull
  public final ImageView ivNewComerRedPacketClose;

  @NonNull
  public final ImageView ivNewComerRedPacketOpen;

  @NonNull
  public final TextView tvNewComerRedPacketOpenAmount;

  @NonNull
  public final ShapeTextView tvNewComerRedPacketOpenTitle;

  @NonNull
  public final ImageView ivNewComerRedPacketTop;

  /**
   * Receives the views in bind's lookup order. The close and open background images and the
   * content and title text views are accepted but not assigned, so they count only toward bind's
   * presence check.
   */
  private DialogNewComerRedPacketBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnNewComerAccept, @NonNull ConstraintLayout clNewComerRedPacketClose,
      @NonNull ConstraintLayout clNewComerRedPacketOpen, @NonNull ImageView ivClick,
      @NonNull ImageView ivNewComerRedPacketAmountBackground,
      @NonNull ImageView ivNewComerRedPacketClose,
      @NonNull ImageView ivNewComerRedPacketCloseBackground,
      @NonNull ImageView ivNewComerRedPacketOpen, @NonNull TextView tvNewComerRedPacketOpenAmount,
      @NonNull ImageView ivNewComerRedPacketOpenBackground,
      @NonNull ShapeTextView tvNewComerRedPacketOpenTitle, @NonNull ImageView ivNewComerRedPacketTop,
      @NonNull TextView tvNewComerRedPacketContent, @NonNull TextView tvNewComerRedPacketTitle) {
    this.rootView = rootView;
    this.btnNewComerAccept = btnNewComerAccept;
    this.clNewComerRedPacketClose = clNewComerRedPacketClose;
    this.clNewComerRedPacketOpen = clNewComerRedPacketOpen;
    this.ivClick = ivClick;
    this.ivNewComerRedPacketAmountBackground = ivNewComerRedPacketAmountBackground;
    this.ivNewComerRedPacketClose = ivNewComerRedPacketClose;
    this.ivNewComerRedPacketOpen = ivNewComerRedPacketOpen;
    this.tvNewComerRedPacketOpenAmount = tvNewComerRedPacketOpenAmount;
    this.tvNewComerRedPacketOpenTitle = tvNewComerRedPacketOpenTitle;
    this.ivNewComerRedPacketTop = ivNewComerRedPacketTop;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewComerRedPacketBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewComerRedPacketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater derive the root's layout params
    // from parent without adding the root to it. The add is done next, and it needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_new_comer_red_packet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the optional addView, so a layout lacking a required view throws while
    // the root is already attached to parent.
    return bind(root);
  }

  @NonNull
  public static DialogNewComerRedPacketBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Each step assigns id before its lookup, so after a break id holds exactly the id that
    // failed. The found views are locals of this block and leave it only through the constructor
    // call.
    missingId: {
      id = R.id.btn_new_comer_accept;
      // findChildViewById searches below rootView, not rootView itself, and yields null when no
      // match exists. Its generic result is cast on assignment, so a view of another class under
      // this id throws ClassCastException instead of breaking out of the block.
      ImageView btnNewComerAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnNewComerAccept == null) {
        break missingId;
      }

      id = R.id.cl_new_comer_red_packet_close;
      ConstraintLayout clNewComerRedPacketClose = ViewBindings.findChildViewById(rootView, id);
      if (clNewComerRedPacketClose == null) {
        break missingId;
      }

      id = R.id.cl_new_comer_red_packet_open;
      ConstraintLayout clNewComerRedPacketOpen = ViewBindings.findChildViewById(rootView, id);
      if (clNewComerRedPacketOpen == null) {
        break missingId;
      }

      id = R.id.ivClick;
      ImageView ivClick = ViewBindings.findChildViewById(rootView, id);
      if (ivClick == null) {
        break missingId;
      }

      id = R.id.iv_new_comer_red_packet_amount_background;
      ImageView ivNewComerRedPacketAmountBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivNewComerRedPacketAmountBackground == null) {
        break missingId;
      }

      id = R.id.iv_new_comer_red_packet_close;
      ImageView ivNewComerRedPacketClose = ViewBindings.findChildViewById(rootView, id);
      if (ivNewComerRedPacketClose == null) {
        break missingId;
      }

      id = R.id.iv_new_comer_red_packet_close_background;
      ImageView ivNewComerRedPacketCloseBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivNewComerRedPacketCloseBackground == null) {
        break missingId;
      }

      id = R.id.iv_new_comer_red_packet_open;
      ImageView ivNewComerRedPacketOpen = ViewBindings.findChildViewById(rootView, id);
      if (ivNewComerRedPacketOpen == null) {
        break missingId;
      }

      // This TextView and the ShapeTextView below are looked up under ids with the iv prefix, so
      // the layout must use those exact id names.
      id = R.id.iv_new_comer_red_packet_open_amount;
      TextView tvNewComerRedPacketOpenAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvNewComerRedPacketOpenAmount == null) {
        break missingId;
      }

      id = R.id.iv_new_comer_red_packet_open_background;
      ImageView ivNewComerRedPacketOpenBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivNewComerRedPacketOpenBackground == null) {
        break missingId;
      }

      id = R.id.iv_new_comer_red_packet_open_title;
      ShapeTextView tvNewComerRedPacketOpenTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNewComerRedPacketOpenTitle == null) {
        break missingId;
      }

      id = R.id.iv_new_comer_red_packet_top;
      ImageView ivNewComerRedPacketTop = ViewBindings.findChildViewById(rootView, id);
      if (ivNewComerRedPacketTop == null) {
        break missingId;
      }

      id = R.id.tv_new_comer_red_packet_content;
      TextView tvNewComerRedPacketContent = ViewBindings.findChildViewById(rootView, id);
      if (tvNewComerRedPacketContent == null) {
        break missingId;
      }

      id = R.id.tv_new_comer_red_packet_title;
      TextView tvNewComerRedPacketTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNewComerRedPacketTitle == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeeded; the cast requires the layout root to be
      // a ConstraintLayout.
      return new DialogNewComerRedPacketBinding((ConstraintLayout) rootView, btnNewComerAccept,
          clNewComerRedPacketClose, clNewComerRedPacketOpen, ivClick,
          ivNewComerRedPacketAmountBackground, ivNewComerRedPacketClose,
          ivNewComerRedPacketCloseBackground, ivNewComerRedPacketOpen, tvNewComerRedPacketOpenAmount,
          ivNewComerRedPacketOpenBackground, tvNewComerRedPacketOpenTitle, ivNewComerRedPacketTop,
          tvNewComerRedPacketContent, tvNewComerRedPacketTitle);
    }
    // getResourceName gives the package:id/entry form. If ivClick and
    // tv_new_comer_red_packet_title were both absent, the message would end in id/ivClick, the
    // earlier check, and later ids would never be searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
