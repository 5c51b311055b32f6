/*
 * Gives typed access to the views of one card in R.layout.item_new_comer_dialog_card. inflate
 * creates the tree and passes it to bind. bind looks up seven required ids in order and either
 * returns an instance holding them or throws naming the first absent id. Field names differ from
 * the layout ids they come from, so the mapping lives only in bind.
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
import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.zalvatec.koudai.R;

public final class ItemNewComerDialogCardBinding implements ViewBinding {
  /**
   * bind casts the root it is given to ConstraintLayout; a root of another type fails with a
   * ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Filled from R.id.clContent, not from an id named after the field; the other fields are
   * likewise renamed from their tv/iv ids.
   */
  @NonNull
  public final ShapeConstraintLayout contentLayout;

  @NonNull
  public final TextView goldCoinTopText;

  /**
   * The on and off coin icons are both required and held side by side; choosing which one shows is
   * left to callers.
   */
  @NonNull
  public final ImageView goldCoinOnIcon;

  @NonNull
  public final ImageView goldCoinOffIcon;

  @NonNull
  public final ImageView highestIcon;

  @NonNull
  public final ImageView retroactiveSignIcon;

  @NonNull
  public final TextView statusText;

  private ItemNewComerDialogCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeConstraintLayout contentLayout,
      @NonNull TextView goldCoinTopText,
      @NonNull ImageView goldCoinOnIcon,
      @NonNull ImageView goldCoinOffIcon,
      @NonNull ImageView highestIcon,
      @NonNull ImageView retroactiveSignIcon,
      @NonNull TextView statusText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.goldCoinTopText = goldCoinTopText;
    this.goldCoinOnIcon = goldCoinOnIcon;
    this.goldCoinOffIcon = goldCoinOffIcon;
    this.highestIcon = highestIcon;
    this.retroactiveSignIcon = retroactiveSignIcon;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params derived from a container.
   */
  @NonNull
  public static ItemNewComerDialogCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since addView is then called on it.
   */
  @NonNull
  public static ItemNewComerDialogCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets parent shape the root's layout params while the add
    // step below stays explicit.
    View root = inflater.inflate(R.layout.item_new_comer_dialog_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewComerDialogCardBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id still set to the id just tried, which the throw below turns
    // into a resource name.
    missingId: {
      id = R.id.clContent;
      ShapeConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // Example: if tvGoldCoinTop is absent, id holds R.id.tvGoldCoinTop at the break, so the
      // message names that resource and the ids after it are not checked.
      id = R.id.tvGoldCoinTop;
      TextView goldCoinTopText = ViewBindings.findChildViewById(rootView, id);
      if (goldCoinTopText == null) {
        break missingId;
      }

      id = R.id.ivGoldCoinOn;
      ImageView goldCoinOnIcon = ViewBindings.findChildViewById(rootView, id);
      if (goldCoinOnIcon == null) {
        break missingId;
      }

      id = R.id.ivGoldCoinOff;
      ImageView goldCoinOffIcon = ViewBindings.findChildViewById(rootView, id);
      if (goldCoinOffIcon == null) {
        break missingId;
      }

      id = R.id.ivHighest;
      ImageView highestIcon = ViewBindings.findChildViewById(rootView, id);
      if (highestIcon == null) {
        break missingId;
      }

      id = R.id.ivRetroactiveSign;
      ImageView retroactiveSignIcon = ViewBindings.findChildViewById(rootView, id);
      if (retroactiveSignIcon == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      return new ItemNewComerDialogCardBinding((ConstraintLayout) rootView, contentLayout, goldCoinTopText, goldCoinOnIcon, goldCoinOffIcon, highestIcon, retroactiveSignIcon, statusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
