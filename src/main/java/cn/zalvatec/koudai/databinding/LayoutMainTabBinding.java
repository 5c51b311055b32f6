/*
 * Binds the main tab bar layout, exposing the audio-player area, the progress ring, the cover and
 * play images, five tab labels and a top shadow view. bind finds each child below the given root
 * in a fixed order and fails on the first missing id with a NullPointerException that names it.
 * Several fields carry shorter names than the ids they come from, so renaming a layout id means
 * updating the matching lookup in bind. The inflate overloads only create the view tree and hand
 * it to bind.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.CircularRingProgressView;
import cn.veldelor.lib_base.views.shape.view.ShapeImageView;
import cn.veldelor.lib_base.views.shape.view.ShapeTextView;
import cn.zalvatec.koudai.R;

public final class LayoutMainTabBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout audioPlayer;

  @NonNull
  public final CircularRingProgressView bottomProgress;

  @NonNull
  public final ShapeImageView cover;

  @NonNull
  public final ImageView play;

  @NonNull
  public final ShapeTextView cash;

  @NonNull
  public final ShapeTextView classify;

  @NonNull
  public final ShapeTextView homePage;

  @NonNull
  public final ShapeTextView me;

  @NonNull
  public final ShapeTextView states;

  @NonNull
  public final View topShadow;

  /**
   * containerAudioPlayer is passed in after being verified, but no field holds it, so it can only
   * be reached through the root view.
   */
  private LayoutMainTabBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout audioPlayer, @NonNull ConstraintLayout containerAudioPlayer,
      @NonNull CircularRingProgressView bottomProgress, @NonNull ShapeImageView cover,
      @NonNull ImageView play, @NonNull ShapeTextView cash, @NonNull ShapeTextView classify,
      @NonNull ShapeTextView homePage, @NonNull ShapeTextView me, @NonNull ShapeTextView states,
      @NonNull View topShadow) {
    this.rootView = rootView;
    this.audioPlayer = audioPlayer;
    this.bottomProgress = bottomProgress;
    this.cover = cover;
    this.play = play;
    this.cash = cash;
    this.classify = classify;
    this.homePage = homePage;
    this.me = me;
    this.states = states;
    this.topShadow = topShadow;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMainTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMainTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the layout params because attachToRoot is false;
    // attaching happens in the next step, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.layout_main_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMainTabBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      // The audioPlayer field is bound to the circularAudioPlayer id, not to an id named
      // audioPlayer.
      id = R.id.circularAudioPlayer;
      ConstraintLayout audioPlayer = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayer == null) {
        break missingId;
      }

      // Required even though the binding exposes no field for it: if this id is absent, bind
      // throws and no tab binding is created.
      id = R.id.containerAudioPlayer;
      ConstraintLayout containerAudioPlayer = ViewBindings.findChildViewById(rootView, id);
      if (containerAudioPlayer == null) {
        break missingId;
      }

      // bottomProgress comes from crpvBottom, cover from ivCover and play from ivPlay; the tab
      // labels below follow the same pattern, with the tv prefix dropped from each id.
      id = R.id.crpvBottom;
      CircularRingProgressView bottomProgress = ViewBindings.findChildViewById(rootView, id);
      if (bottomProgress == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ShapeImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.ivPlay;
      ImageView play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.tvCash;
      ShapeTextView cash = ViewBindings.findChildViewById(rootView, id);
      if (cash == null) {
        break missingId;
      }

      id = R.id.tvClassify;
      ShapeTextView classify = ViewBindings.findChildViewById(rootView, id);
      if (classify == null) {
        break missingId;
      }

      id = R.id.tvHomePage;
      ShapeTextView homePage = ViewBindings.findChildViewById(rootView, id);
      if (homePage == null) {
        break missingId;
      }

      id = R.id.tvMe;
      ShapeTextView me = ViewBindings.findChildViewById(rootView, id);
      if (me == null) {
        break missingId;
      }

      id = R.id.tvStates;
      ShapeTextView states = ViewBindings.findChildViewById(rootView, id);
      if (states == null) {
        break missingId;
      }

      // topShadow is typed as a plain View, so any view class with this id satisfies the lookup.
      id = R.id.vTabTopShadow;
      View topShadow = ViewBindings.findChildViewById(rootView, id);
      if (topShadow == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; any other root type throws ClassCastException
      // here after all the child lookups have passed.
      return new LayoutMainTabBinding((ConstraintLayout) rootView, audioPlayer,
          containerAudioPlayer, bottomProgress, cover, play, cash, classify, homePage, me, states,
          topShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
