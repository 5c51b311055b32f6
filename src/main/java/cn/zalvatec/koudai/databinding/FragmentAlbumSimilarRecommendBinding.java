/*
 * Binds the fragment_album_similar_recommend layout, whose root element is itself the
 * RecyclerView. No child lookups are needed. The rootView and recyclerView fields refer to the
 * same object.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cn.zalvatec.koudai.R;

public final class FragmentAlbumSimilarRecommendBinding implements ViewBinding {
  /**
   * Same instance as recyclerView; getRoot returns it.
   */
  @NonNull
  public final RecyclerView rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentAlbumSimilarRecommendBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlbumSimilarRecommendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlbumSimilarRecommendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, since addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_album_similar_recommend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlbumSimilarRecommendBinding bind(@NonNull View rootView) {
    // An explicit check, so a null root fails here with the message rootView instead of failing at
    // the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not a RecyclerView; no findViewById search
    // takes place.
    RecyclerView recyclerView = (RecyclerView) rootView;

    // The same view is passed twice, once as root and once as the list.
    return new FragmentAlbumSimilarRecommendBinding((RecyclerView) rootView, recyclerView);
  }
}
