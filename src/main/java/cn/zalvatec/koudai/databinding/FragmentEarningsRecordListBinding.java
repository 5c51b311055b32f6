/*
 * Binds the earnings record list layout, a ConstraintLayout root that holds one RecyclerView.
 * inflate builds the view tree and hands it to bind. bind finds the list by id and fails at once
 * if the list is absent, so a built binding never holds a null list.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

public final class FragmentEarningsRecordListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvRecords;

  private FragmentEarningsRecordListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvRecords) {
    this.rootView = rootView;
    this.rvRecords = rvRecords;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEarningsRecordListBinding inflate(@NonNull LayoutInflater inflater) {
    // This form inflates without a parent, so the root gets no layout params from a container
    // until something adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEarningsRecordListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_earnings_record_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEarningsRecordListBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      RecyclerView rvRecords = ViewBindings.findChildViewById(rootView, R.id.rvRecords);
      if (rvRecords == null) {
        id = R.id.rvRecords;
        break missingId;
      }

      // The root is cast unchecked, so the layout's top view must be a ConstraintLayout. Any other
      // type throws ClassCastException instead of the missing-view error.
      return new FragmentEarningsRecordListBinding((ConstraintLayout) rootView, rvRecords);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
