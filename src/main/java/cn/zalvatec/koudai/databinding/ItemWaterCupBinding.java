/*
 * Binds the item_water_cup layout to typed fields: two images, three text views and three shape
 * views under a ConstraintLayout root. inflate creates the tree and passes it to bind, which
 * resolves nine child IDs in order and throws on the first missing one. Only then does the private
 * constructor store the views, so no field can be null.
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

import cn.veldelor.lib_base.views.shape.view.ShapeView;
import cn.zalvatec.koudai.R;

public final class ItemWaterCupBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView coinIcon;

  @NonNull
  public final ImageView cupIcon;

  @NonNull
  public final ShapeView center;

  @NonNull
  public final ShapeView leftProgress;

  @NonNull
  public final TextView coinNum;

  @NonNull
  public final TextView states;

  @NonNull
  public final TextView time;

  @NonNull
  public final ShapeView rightProgress;

  /**
   * The parameter order follows bind's lookup order, not the order the fields are declared in, so
   * a new view must be added at the matching position in both places.
   */
  private ItemWaterCupBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView coinIcon,
      @NonNull ImageView cupIcon, @NonNull LinearLayout boxLayout, @NonNull TextView coinNum,
      @NonNull TextView states, @NonNull TextView time, @NonNull ShapeView center,
      @NonNull ShapeView leftProgress, @NonNull ShapeView rightProgress) {
    this.rootView = rootView;
    this.coinIcon = coinIcon;
    this.cupIcon = cupIcon;
    this.center = center;
    this.leftProgress = leftProgress;
    this.coinNum = coinNum;
    this.states = states;
    this.time = time;
    this.rightProgress = rightProgress;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWaterCupBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the returned root has no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWaterCupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the inflater size the root for that
    // container. Attaching happens only in the next step, and it requires a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_water_cup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWaterCupBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labeled block skips the constructor and leaves id set to the first ID that
    // failed. If ivCoin and tvTime are both absent, only ivCoin is reported, because it is checked
    // first.
    missingId: {
      id = R.id.ivCoin;
      ImageView coinIcon = ViewBindings.findChildViewById(rootView, id);
      if (coinIcon == null) {
        break missingId;
      }

      id = R.id.ivCup;
      ImageView cupIcon = ViewBindings.findChildViewById(rootView, id);
      if (cupIcon == null) {
        break missingId;
      }

      id = R.id.llBox;
      // Like every lookup here, this must return a view for bind to succeed.
      LinearLayout boxLayout = ViewBindings.findChildViewById(rootView, id);
      if (boxLayout == null) {
        break missingId;
      }

      id = R.id.tvCoinNum;
      TextView coinNum = ViewBindings.findChildViewById(rootView, id);
      if (coinNum == null) {
        break missingId;
      }

      id = R.id.tvStates;
      TextView states = ViewBindings.findChildViewById(rootView, id);
      if (states == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.vCenter;
      ShapeView center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.vLeftProgress;
      ShapeView leftProgress = ViewBindings.findChildViewById(rootView, id);
      if (leftProgress == null) {
        break missingId;
      }

      id = R.id.vRightProgress;
      ShapeView rightProgress = ViewBindings.findChildViewById(rootView, id);
      if (rightProgress == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout; a layout with a different root type fails here with
      // ClassCastException.
      return new ItemWaterCupBinding((ConstraintLayout) rootView, coinIcon, cupIcon, boxLayout,
          coinNum, states, time, center, leftProgress, rightProgress);
    }
    // getResourceName gives the full name of the ID held in id, so the exception points at the
    // exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
