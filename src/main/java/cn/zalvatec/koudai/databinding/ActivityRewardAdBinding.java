/*
 * Binds the reward ad loading layout. bind finds the close button, progress bar and loading text
 * by id, takes the root itself as rootAdShell, and then builds the binding. inflate creates the
 * layout and hands its root to bind.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

/**
 * Binds R.layout.activity_reward_ad: the loading shell behind a reward video (root rootAdShell).
 */
public final class ActivityRewardAdBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnClose;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Same object as the private rootView; it is set from the root rather than found by id.
   */
  @NonNull
  public final FrameLayout rootAdShell;

  @NonNull
  public final TextView tvLoading;

  private ActivityRewardAdBinding(@NonNull FrameLayout rootView, @NonNull TextView btnClose,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout rootAdShell, @NonNull TextView tvLoading) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.progressBar = progressBar;
    this.rootAdShell = rootAdShell;
    this.tvLoading = tvLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRewardAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRewardAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the layout root; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_reward_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRewardAdBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so the throw below can name whichever view was not
    // found.
    int id;
    missingId: {
      id = R.id.btnClose;
      TextView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root's own view is taken directly
      // by casting. This line cannot fail on a missing id, only with ClassCastException if the
      // root is not a FrameLayout.
      FrameLayout rootAdShell = (FrameLayout) rootView;

      id = R.id.tvLoading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      // rootView and rootAdShell receive the same FrameLayout.
      return new ActivityRewardAdBinding((FrameLayout) rootView, btnClose, progressBar, rootAdShell,
          tvLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
