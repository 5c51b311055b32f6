/*
 * Binds the home-tab layout: a ConstraintLayout root with a search area (clSearch, its icon and
 * its hint text), an image named lotRedPacket, and a TabLayout next to a ViewPager2. Both inflate
 * overloads inflate the layout and call bind. bind checks six ids in a fixed order and builds the
 * binding only after all of them are found, so no field is ever null. The fields are final and set
 * once, and the tab strip and the pager are exposed side by side for the fragment to use.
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
import androidx.viewpager2.widget.ViewPager2;

import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.zalvatec.koudai.R;

import com.google.android.material.tabs.TabLayout;

/**
 * 底部tab 首页
 * 首页(Home page)
 */
public final class FragmentHomepageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeConstraintLayout clSearch;

  @NonNull
  public final ImageView lotRedPacket;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView tvSearchHint;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentHomepageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeConstraintLayout clSearch, @NonNull ImageView ivSearch, @NonNull ImageView lotRedPacket,
      @NonNull TabLayout tabLayout, @NonNull TextView tvSearchHint, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.clSearch = clSearch;
    this.lotRedPacket = lotRedPacket;
    this.tabLayout = tabLayout;
    this.tvSearchHint = tvSearchHint;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * 底部tab 首页
   * 首页(Home page)
   */
  @NonNull
  public static FragmentHomepageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * 底部tab 首页
   * 首页(Home page)
   */
  @NonNull
  public static FragmentHomepageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout root rather than parent, and bind
    // needs that root. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_homepage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomepageBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Example: the layout lacks tvSearchHint but has the four views checked before it. The first
    // four checks pass, id becomes R.id.tvSearchHint, and the message reads "Missing required view
    // with ID: " followed by a name of the form package:id/tvSearchHint. A later missing view such
    // as viewPager would not be reported in the same call.
    missingId: {
      ShapeConstraintLayout clSearch = ViewBindings.findChildViewById(rootView, R.id.clSearch);
      if (clSearch == null) {
        id = R.id.clSearch;
        break missingId;
      }

      // ivSearch must be found like the others, so dropping it from the layout makes bind throw
      // even though no field exposes it.
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, R.id.ivSearch);
      if (ivSearch == null) {
        id = R.id.ivSearch;
        break missingId;
      }

      ImageView lotRedPacket = ViewBindings.findChildViewById(rootView, R.id.lotRedPacket);
      if (lotRedPacket == null) {
        id = R.id.lotRedPacket;
        break missingId;
      }

      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, R.id.tabLayout);
      if (tabLayout == null) {
        id = R.id.tabLayout;
        break missingId;
      }

      TextView tvSearchHint = ViewBindings.findChildViewById(rootView, R.id.tvSearchHint);
      if (tvSearchHint == null) {
        id = R.id.tvSearchHint;
        break missingId;
      }

      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, R.id.viewPager);
      if (viewPager == null) {
        id = R.id.viewPager;
        break missingId;
      }

      // The root is cast unchecked, so fragment_homepage must have a ConstraintLayout as its top
      // view, or ClassCastException is thrown here.
      return new FragmentHomepageBinding((ConstraintLayout) rootView, clSearch, ivSearch,
          lotRedPacket, tabLayout, tvSearchHint, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
