/*
 * Binds the drink water task layout, whose root is a ConstraintLayout, to typed references for
 * btnDrinkFirst, ivBack and the rvWaterCups RecyclerView. inflate builds the layout and passes the
 * root to bind. bind requires six ids and either returns a binding of final fields or throws,
 * naming the first id it cannot find.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

public final class ActivityDrinkWaterTaskBinding implements ViewBinding {
  /**
   * bind casts the view it receives to ConstraintLayout, so the layout's root element must be one.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView btnDrinkFirst;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RecyclerView rvWaterCups;

  private ActivityDrinkWaterTaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnDrinkFirst, @NonNull ConstraintLayout clBottom,
      @NonNull ConstraintLayout clProgressCard, @NonNull ImageView ivBack,
      @NonNull ImageView ivTitle, @NonNull RecyclerView rvWaterCups) {
    this.rootView = rootView;
    this.btnDrinkFirst = btnDrinkFirst;
    this.ivBack = ivBack;
    this.rvWaterCups = rvWaterCups;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDrinkWaterTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDrinkWaterTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the root itself is returned; adding it to parent happens
    // afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_drink_water_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Six ids are required here. clBottom, clProgressCard and ivTitle are among them even though the
   * binding has no field for them, so removing any of them from the layout makes bind throw.
   */
  @NonNull
  public static ActivityDrinkWaterTaskBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnDrinkFirst;
      TextView btnDrinkFirst = ViewBindings.findChildViewById(rootView, id);
      if (btnDrinkFirst == null) {
        break missingId;
      }

      id = R.id.clBottom;
      ConstraintLayout clBottom = ViewBindings.findChildViewById(rootView, id);
      if (clBottom == null) {
        break missingId;
      }

      id = R.id.clProgressCard;
      ConstraintLayout clProgressCard = ViewBindings.findChildViewById(rootView, id);
      if (clProgressCard == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivTitle;
      ImageView ivTitle = ViewBindings.findChildViewById(rootView, id);
      if (ivTitle == null) {
        break missingId;
      }

      id = R.id.rvWaterCups;
      RecyclerView rvWaterCups = ViewBindings.findChildViewById(rootView, id);
      if (rvWaterCups == null) {
        break missingId;
      }

      // Only reached after all six lookups returned views; the cast then requires a
      // ConstraintLayout root.
      return new ActivityDrinkWaterTaskBinding((ConstraintLayout) rootView, btnDrinkFirst, clBottom,
          clProgressCard, ivBack, ivTitle, rvWaterCups);
    }
    // Example: if only ivTitle is missing, the lookups from btnDrinkFirst through ivBack succeed,
    // id holds R.id.ivTitle, and the message carries that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
