/*
 * Binds the report screen. bind finds the title bar, report type text, content input and submit
 * button by id, then builds the binding. inflate creates the layout and routes its root through
 * bind, so a binding always has all four views.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.zalvatec.koudai.R;
import com.hjq.bar.TitleBar;

/** Binding of R.layout.activity_report. */
public final class ActivityReportBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView tvReportType;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final Button btnSubmit;

  /**
   * Only stores views that bind has already checked; it is private, so every instance comes from
   * bind.
   */
  private ActivityReportBinding(@NonNull LinearLayout rootView, @NonNull TitleBar titleBar, @NonNull TextView tvReportType, @NonNull EditText etContent, @NonNull Button btnSubmit) {
    this.rootView = rootView;
    this.titleBar = titleBar;
    this.tvReportType = tvReportType;
    this.etContent = etContent;
    this.btnSubmit = btnSubmit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the layout root is returned and bound; a non-null parent only
    // supplies layout params until addView below.
    View root = inflater.inflate(R.layout.activity_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReportBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so that the failure path can name it.
    int id;
    missingId: {
      // Search order decides which id is reported: with titleBar and btnSubmit both missing, the
      // error names titleBar.
      id = R.id.titleBar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tvReportType;
      TextView tvReportType = ViewBindings.findChildViewById(rootView, id);
      if (tvReportType == null) {
        break missingId;
      }

      id = R.id.etContent;
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ActivityReportBinding((LinearLayout) rootView, titleBar, tvReportType, etContent, btnSubmit);
    }
    // For a missing etContent, the message ends in id/etContent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
