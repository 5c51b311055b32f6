/*
 * Binds the fragment_album_intro layout, whose root is a NestedScrollView. The inflate overloads
 * inflate the layout, optionally attach it, and delegate to bind. bind confirms that seven child
 * ids exist before building the binding, but the binding exposes only rootView as a field, so
 * callers reach the children through getRoot().
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

/**
 * Created only by bind, after all seven required children have been found.
 */
public final class FragmentAlbumIntroBinding implements ViewBinding {
  @NonNull
  public final NestedScrollView rootView;

  private FragmentAlbumIntroBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout llSwitch, @NonNull RecyclerView rvSimilarRecommend,
      @NonNull RecyclerView rvTableOfContents, @NonNull TextView tvIntro, @NonNull TextView tvMore,
      @NonNull TextView tvSimilarRecommend, @NonNull TextView tvTableOfContents) {
    // Only the root is stored; the child views passed in serve as proof that bind found them.
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlbumIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlbumIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching; parent only provides LayoutParams, and the addView below
    // does the attaching, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_album_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws if rootView lacks any of the seven ids, even though none of them becomes a field.
   */
  @NonNull
  public static FragmentAlbumIntroBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up; it is reported if that view is missing.
    int id;
    // The first missing lookup breaks to the throw with id unchanged. For example, if llSwitch is
    // absent, the message names llSwitch regardless of the later ids.
    missingId: {
      id = R.id.llSwitch;
      LinearLayout llSwitch = ViewBindings.findChildViewById(rootView, id);
      if (llSwitch == null) {
        break missingId;
      }

      id = R.id.rvSimilarRecommend;
      RecyclerView rvSimilarRecommend = ViewBindings.findChildViewById(rootView, id);
      if (rvSimilarRecommend == null) {
        break missingId;
      }

      id = R.id.rvTableOfContents;
      RecyclerView rvTableOfContents = ViewBindings.findChildViewById(rootView, id);
      if (rvTableOfContents == null) {
        break missingId;
      }

      id = R.id.tvIntro;
      TextView tvIntro = ViewBindings.findChildViewById(rootView, id);
      if (tvIntro == null) {
        break missingId;
      }

      id = R.id.tvMore;
      TextView tvMore = ViewBindings.findChildViewById(rootView, id);
      if (tvMore == null) {
        break missingId;
      }

      id = R.id.tvSimilarRecommend;
      TextView tvSimilarRecommend = ViewBindings.findChildViewById(rootView, id);
      if (tvSimilarRecommend == null) {
        break missingId;
      }

      id = R.id.tvTableOfContents;
      TextView tvTableOfContents = ViewBindings.findChildViewById(rootView, id);
      if (tvTableOfContents == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a NestedScrollView.
      return new FragmentAlbumIntroBinding((NestedScrollView) rootView, llSwitch,
          rvSimilarRecommend, rvTableOfContents, tvIntro, tvMore, tvSimilarRecommend,
          tvTableOfContents);
    }
    // Produces a name such as cn.zalvatec.koudai:id/tvMore for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
