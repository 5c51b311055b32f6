/*
 * Binds the album detail layout to typed view references so callers can reach its views without
 * their own lookups. The inflate overloads build R.layout.activity_album_detail, optionally add
 * the result to a parent, and pass the root to bind. bind finds each required child by id and
 * either returns a binding holding the views or throws, naming the first id it could not find. A
 * binding carries no state beyond its final view fields, which the private constructor sets once,
 * so every field can be read as soon as inflate or bind returns.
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
import androidx.viewpager2.widget.ViewPager2;

import cn.veldelor.lib_base.views.shape.layout.ShapeFrameLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeTextView;
import cn.zalvatec.koudai.R;
import cn.zalvatec.koudai.main.ui.player.view.ExpandableTextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.hjq.bar.TitleBar;

public final class ActivityAlbumDetailBinding implements ViewBinding {
  /**
   * Top-level view of the layout and the same object bind received. bind casts it to LinearLayout,
   * so the layout's root element must be a LinearLayout or bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * Filled from the view with id appBarLayout, not from an id named appBar, so search the layout
   * for appBarLayout when changing it.
   */
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final TextView btnAddToBookshelf;

  @NonNull
  public final TextView btnStartPlay;

  @NonNull
  public final ShapeFrameLayout flPlay;

  @NonNull
  public final ImageView ivAlbumCover;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Bound from id tb_album_detail; renaming that id in the layout breaks bind even though the
   * field name stays tb.
   */
  @NonNull
  public final TitleBar tb;

  @NonNull
  public final TextView tvAlbumTitle;

  @NonNull
  public final TextView tvChapters;

  @NonNull
  public final TextView tvHost;

  @NonNull
  public final TextView tvHot;

  /**
   * The view with id tvIntroDescription must be an ExpandableTextView or a subclass, because the
   * typed assignment in bind throws ClassCastException for any other view class.
   */
  @NonNull
  public final ExpandableTextView tvIntroDescription;

  @NonNull
  public final TextView tvRating;

  @NonNull
  public final ShapeTextView tvTagCommunication;

  @NonNull
  public final ShapeTextView tvTagPsychology;

  @NonNull
  public final ShapeTextView tvTagReading;

  @NonNull
  public final TextView tvUpdateStatus;

  @NonNull
  public final View vBlank;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private, so the only way to get an instance is through bind, which passes views that are
   * already non-null.
   */
  private ActivityAlbumDetailBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull TextView btnAddToBookshelf, @NonNull TextView btnStartPlay,
      @NonNull ConstraintLayout clHeaderContent, @NonNull ShapeFrameLayout flPlay,
      @NonNull ImageView ivAlbumCover, @NonNull LinearLayout llBottomActionBar,
      @NonNull LinearLayout llCategoryTags, @NonNull LinearLayout llIntroHeader,
      @NonNull LinearLayout llIntroSection, @NonNull LinearLayout llStatistics,
      @NonNull TabLayout tabLayout, @NonNull TitleBar tb, @NonNull TextView tvAlbumTitle,
      @NonNull TextView tvChapters, @NonNull TextView tvHost, @NonNull TextView tvHot,
      @NonNull ExpandableTextView tvIntroDescription, @NonNull TextView tvIntroTitle,
      @NonNull TextView tvRating, @NonNull TextView tvSource,
      @NonNull ShapeTextView tvTagCommunication, @NonNull ShapeTextView tvTagPsychology,
      @NonNull ShapeTextView tvTagReading, @NonNull TextView tvUpdateStatus, @NonNull View vBlank,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnAddToBookshelf = btnAddToBookshelf;
    this.btnStartPlay = btnStartPlay;
    this.flPlay = flPlay;
    this.ivAlbumCover = ivAlbumCover;
    this.tabLayout = tabLayout;
    this.tb = tb;
    this.tvAlbumTitle = tvAlbumTitle;
    this.tvChapters = tvChapters;
    this.tvHost = tvHost;
    this.tvHot = tvHot;
    this.tvIntroDescription = tvIntroDescription;
    this.tvRating = tvRating;
    this.tvTagCommunication = tvTagCommunication;
    this.tvTagPsychology = tvTagPsychology;
    this.tvTagReading = tvTagReading;
    this.tvUpdateStatus = tvUpdateStatus;
    this.vBlank = vBlank;
    this.viewPager = viewPager;
  }

  /**
   * Returns the LinearLayout root unchanged; it is the single view that holds every bound child.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): without a parent, the root gets no layout params from
   * one and is attached to nothing.
   */
  @NonNull
  public static ActivityAlbumDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlbumDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout root itself rather than the
    // parent. A given parent only supplies layout params, and attaching happens by hand below.
    View root = inflater.inflate(R.layout.activity_album_detail, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, since addView is called on it
      // directly.
      parent.addView(root);
    }
    // Binding runs after the attach, so if a view is missing the root has already been added to
    // parent before bind throws.
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds the required ids, not only one just inflated here. All
   * 27 lookups must succeed, including ones for containers such as clHeaderContent and
   * llStatistics that get no field, so removing any listed id from the layout makes bind throw.
   * The lookup order decides which id is reported when several are missing.
   */
  @NonNull
  public static ActivityAlbumDetailBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.appBarLayout;
      // findChildViewById searches the views below rootView for the id and returns null when none
      // matches; the result is assigned to the local's declared view type.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btnAddToBookshelf;
      TextView btnAddToBookshelf = ViewBindings.findChildViewById(rootView, id);
      if (btnAddToBookshelf == null) {
        break missingId;
      }

      id = R.id.btnStartPlay;
      TextView btnStartPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnStartPlay == null) {
        break missingId;
      }

      id = R.id.clHeaderContent;
      ConstraintLayout clHeaderContent = ViewBindings.findChildViewById(rootView, id);
      if (clHeaderContent == null) {
        break missingId;
      }

      id = R.id.flPlay;
      ShapeFrameLayout flPlay = ViewBindings.findChildViewById(rootView, id);
      if (flPlay == null) {
        break missingId;
      }

      id = R.id.ivAlbumCover;
      ImageView ivAlbumCover = ViewBindings.findChildViewById(rootView, id);
      if (ivAlbumCover == null) {
        break missingId;
      }

      id = R.id.llBottomActionBar;
      LinearLayout llBottomActionBar = ViewBindings.findChildViewById(rootView, id);
      if (llBottomActionBar == null) {
        break missingId;
      }

      id = R.id.llCategoryTags;
      LinearLayout llCategoryTags = ViewBindings.findChildViewById(rootView, id);
      if (llCategoryTags == null) {
        break missingId;
      }

      id = R.id.llIntroHeader;
      LinearLayout llIntroHeader = ViewBindings.findChildViewById(rootView, id);
      if (llIntroHeader == null) {
        break missingId;
      }

      id = R.id.llIntroSection;
      LinearLayout llIntroSection = ViewBindings.findChildViewById(rootView, id);
      if (llIntroSection == null) {
        break missingId;
      }

      id = R.id.llStatistics;
      LinearLayout llStatistics = ViewBindings.findChildViewById(rootView, id);
      if (llStatistics == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tb_album_detail;
      TitleBar tb = ViewBindings.findChildViewById(rootView, id);
      if (tb == null) {
        break missingId;
      }

      id = R.id.tvAlbumTitle;
      TextView tvAlbumTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbumTitle == null) {
        break missingId;
      }

      id = R.id.tvChapters;
      TextView tvChapters = ViewBindings.findChildViewById(rootView, id);
      if (tvChapters == null) {
        break missingId;
      }

      id = R.id.tvHost;
      TextView tvHost = ViewBindings.findChildViewById(rootView, id);
      if (tvHost == null) {
        break missingId;
      }

      id = R.id.tvHot;
      TextView tvHot = ViewBindings.findChildViewById(rootView, id);
      if (tvHot == null) {
        break missingId;
      }

      id = R.id.tvIntroDescription;
      ExpandableTextView tvIntroDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvIntroDescription == null) {
        break missingId;
      }

      id = R.id.tvIntroTitle;
      TextView tvIntroTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvIntroTitle == null) {
        break missingId;
      }

      id = R.id.tvRating;
      TextView tvRating = ViewBindings.findChildViewById(rootView, id);
      if (tvRating == null) {
        break missingId;
      }

      id = R.id.tvSource;
      TextView tvSource = ViewBindings.findChildViewById(rootView, id);
      if (tvSource == null) {
        break missingId;
      }

      id = R.id.tvTagCommunication;
      ShapeTextView tvTagCommunication = ViewBindings.findChildViewById(rootView, id);
      if (tvTagCommunication == null) {
        break missingId;
      }

      id = R.id.tvTagPsychology;
      ShapeTextView tvTagPsychology = ViewBindings.findChildViewById(rootView, id);
      if (tvTagPsychology == null) {
        break missingId;
      }

      id = R.id.tvTagReading;
      ShapeTextView tvTagReading = ViewBindings.findChildViewById(rootView, id);
      if (tvTagReading == null) {
        break missingId;
      }

      id = R.id.tvUpdateStatus;
      TextView tvUpdateStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateStatus == null) {
        break missingId;
      }

      id = R.id.vBlank;
      View vBlank = ViewBindings.findChildViewById(rootView, id);
      if (vBlank == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when every lookup found its view. The cast needs rootView to be a
      // LinearLayout.
      return new ActivityAlbumDetailBinding((LinearLayout) rootView, appBar, btnAddToBookshelf,
          btnStartPlay, clHeaderContent, flPlay, ivAlbumCover, llBottomActionBar, llCategoryTags,
          llIntroHeader, llIntroSection, llStatistics, tabLayout, tb, tvAlbumTitle, tvChapters,
          tvHost, tvHot, tvIntroDescription, tvIntroTitle, tvRating, tvSource, tvTagCommunication,
          tvTagPsychology, tvTagReading, tvUpdateStatus, vBlank, viewPager);
    }
    // id still holds the last id tried. Example: if only tvHost is absent, the first 15 lookups
    // succeed, id is R.id.tvHost, and getResourceName yields its full package:type/entry name
    // ending in id/tvHost. The String may share the label's name because Java keeps labels in a
    // separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as NullPointerException rather than a resources exception, so code that
    // wants to catch a bind failure must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
