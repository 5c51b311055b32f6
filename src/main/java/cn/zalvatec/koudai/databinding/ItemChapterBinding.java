/*
 * Keeps direct references to the chapter row's views: a Lottie animation for the playing state and
 * text views for title, duration, listen count and progress. Both inflate methods load the
 * item_chapter layout and hand the result to bind, which can also be called on a view inflated
 * elsewhere. bind looks up each required child by id and refuses to build the binding if any is
 * absent, so every field of a constructed instance refers to a view that was found.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

import com.airbnb.lottie.LottieAnimationView;

public final class ItemChapterBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView playing;

  @NonNull
  public final TextView chapterTitle;

  @NonNull
  public final TextView duration;

  @NonNull
  public final TextView listenCount;

  @NonNull
  public final TextView progress;

  /**
   * Private so that bind is the only way in, and bind passes only views it has already found.
   */
  private ItemChapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView ivPlaying, @NonNull LinearLayout llChapterInfo,
      @NonNull TextView tvChapterTitle, @NonNull TextView tvDuration,
      @NonNull TextView tvListenCount, @NonNull TextView tvProgress) {
    this.rootView = rootView;
    this.playing = ivPlaying;
    this.chapterTitle = tvChapterTitle;
    this.duration = tvDuration;
    this.listenCount = tvListenCount;
    this.progress = tvProgress;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChapterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attachToRoot is always false, so layout params come from the parent
    // while attaching is left to the addView call below; attachToParent true with a null parent
    // fails there.
    View root = inflater.inflate(R.layout.item_chapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChapterBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its id before searching, so breaking out of this labelled block leaves id
    // naming the first child not found; for example, if tvDuration is absent, id holds
    // R.id.tvDuration and the message built below reports that name.
    missingId: {
      id = R.id.ivPlaying;
      LottieAnimationView ivPlaying = ViewBindings.findChildViewById(rootView, id);
      if (ivPlaying == null) {
        break missingId;
      }

      id = R.id.llChapterInfo;
      LinearLayout llChapterInfo = ViewBindings.findChildViewById(rootView, id);
      if (llChapterInfo == null) {
        break missingId;
      }

      id = R.id.tvChapterTitle;
      TextView tvChapterTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvChapterTitle == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvListenCount;
      TextView tvListenCount = ViewBindings.findChildViewById(rootView, id);
      if (tvListenCount == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      // Reached only when all six lookups returned views; the cast throws ClassCastException if
      // the layout root is not a ConstraintLayout.
      return new ItemChapterBinding((ConstraintLayout) rootView, ivPlaying, llChapterInfo,
          tvChapterTitle, tvDuration, tvListenCount, tvProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
