/*
 * Binds the player detail screen. bind looks up twenty-six required child views by id in a fixed
 * order, and only when all are found passes them to the private constructor, which stores each in
 * a public final field. Two fields are aliases set in the constructor rather than looked up:
 * rootLayout is the root, and tvCurrentTime is the same TextView as t. inflate builds the view
 * tree from the layout and hands its root to bind, so both entry points go through the same
 * checks.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.zalvatec.koudai.R;

/** Binding of R.layout.activity_player_detail. */
public final class ActivityPlayerDetailBinding implements ViewBinding {
  /**
   * Also exposed as rootLayout and through getRoot; all three give the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView b;

  @NonNull
  public final ImageView c;

  @NonNull
  public final ImageView d;

  @NonNull
  public final LinearLayout e;

  @NonNull
  public final ImageView f;

  @NonNull
  public final ImageView g;

  @NonNull
  public final ImageView h;

  @NonNull
  public final ImageView i;

  @NonNull
  public final ImageView j;

  @NonNull
  public final LinearLayout l;

  @NonNull
  public final LinearLayout m;

  @NonNull
  public final ImageView n;

  @NonNull
  public final ImageView o;

  @NonNull
  public final RecyclerView p;

  @NonNull
  public final SeekBar q;

  @NonNull
  public final LinearLayout r;

  @NonNull
  public final TextView s;

  @NonNull
  public final TextView t;

  @NonNull
  public final TextView u;

  @NonNull
  public final TextView w;

  @NonNull
  public final TextView y;

  @NonNull
  public final ImageView ivSleepTimer;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvSleepTimer;

  @NonNull
  public final TextView tvSpeed;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Not a separate view: the constructor points it at t, which bind found under
   * R.id.tvCurrentTime.
   */
  @NonNull
  public final TextView tvCurrentTime;

  /**
   * Takes views that have already been found and only stores them. It performs no lookups and no
   * null checks, so bind, its only caller, is where the non-null guarantee is made.
   */
  private ActivityPlayerDetailBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView b, @NonNull ImageView c, @NonNull ImageView d, @NonNull LinearLayout e, @NonNull ImageView f, @NonNull ImageView g, @NonNull ImageView h, @NonNull ImageView i, @NonNull ImageView j, @NonNull LinearLayout l, @NonNull LinearLayout m, @NonNull ImageView n, @NonNull ImageView o, @NonNull RecyclerView p, @NonNull SeekBar q, @NonNull LinearLayout r, @NonNull TextView s, @NonNull TextView t, @NonNull TextView u, @NonNull TextView w, @NonNull TextView y, @NonNull ImageView ivSleepTimer, @NonNull ProgressBar pbLoading, @NonNull TextView tvDuration, @NonNull TextView tvSleepTimer, @NonNull TextView tvSpeed) {
    this.rootView = rootView;
    this.b = b;
    this.c = c;
    this.d = d;
    this.e = e;
    this.f = f;
    this.g = g;
    this.h = h;
    this.i = i;
    this.j = j;
    this.l = l;
    this.m = m;
    this.n = n;
    this.o = o;
    this.p = p;
    this.q = q;
    this.r = r;
    this.s = s;
    this.t = t;
    this.u = u;
    this.w = w;
    this.y = y;
    this.ivSleepTimer = ivSleepTimer;
    this.pbLoading = pbLoading;
    this.tvDuration = tvDuration;
    this.tvSleepTimer = tvSleepTimer;
    this.tvSpeed = tvSpeed;
    // These aliases are assigned from parameters that are already stored, so they always match
    // rootView and t.
    this.rootLayout = rootView;
    this.tvCurrentTime = t;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root receives no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so that inflate returns the layout root itself. Attaching by hand
    // afterwards keeps bind working on that root, while a non-null parent still supplies layout
    // params.
    View root = inflater.inflate(R.layout.activity_player_detail, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerDetailBinding bind(@NonNull View rootView) {
    // Holds the id being searched. When a lookup fails it still holds that id, which the error
    // message reports.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and landing on the
    // throw below; the block only completes by returning.
    missingId: {
      // Lookups run in this order, so the first missing one is reported. If ivCover and tvSpeed
      // are both absent, id stops at R.id.ivCover.
      id = R.id.ivClose;
      // Searches the root's children by id. The result is cast to the declared local type, so a
      // view of another class under this id throws ClassCastException rather than breaking out.
      ImageView b = ViewBindings.findChildViewById(rootView, id);
      if (b == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ImageView c = ViewBindings.findChildViewById(rootView, id);
      if (c == null) {
        break missingId;
      }

      id = R.id.ivForward;
      ImageView d = ViewBindings.findChildViewById(rootView, id);
      if (d == null) {
        break missingId;
      }

      id = R.id.llSpeed;
      LinearLayout e = ViewBindings.findChildViewById(rootView, id);
      if (e == null) {
        break missingId;
      }

      id = R.id.ivNext;
      ImageView f = ViewBindings.findChildViewById(rootView, id);
      if (f == null) {
        break missingId;
      }

      id = R.id.ivPlayMode;
      ImageView g = ViewBindings.findChildViewById(rootView, id);
      if (g == null) {
        break missingId;
      }

      id = R.id.ivPlayPause;
      ImageView h = ViewBindings.findChildViewById(rootView, id);
      if (h == null) {
        break missingId;
      }

      id = R.id.ivPrevious;
      ImageView i = ViewBindings.findChildViewById(rootView, id);
      if (i == null) {
        break missingId;
      }

      id = R.id.ivRewind;
      ImageView j = ViewBindings.findChildViewById(rootView, id);
      if (j == null) {
        break missingId;
      }

      id = R.id.llPlaylist;
      LinearLayout l = ViewBindings.findChildViewById(rootView, id);
      if (l == null) {
        break missingId;
      }

      id = R.id.llSleepTimer;
      LinearLayout m = ViewBindings.findChildViewById(rootView, id);
      if (m == null) {
        break missingId;
      }

      id = R.id.ivShare;
      ImageView n = ViewBindings.findChildViewById(rootView, id);
      if (n == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView o = ViewBindings.findChildViewById(rootView, id);
      if (o == null) {
        break missingId;
      }

      id = R.id.rvGuessLike;
      RecyclerView p = ViewBindings.findChildViewById(rootView, id);
      if (p == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar q = ViewBindings.findChildViewById(rootView, id);
      if (q == null) {
        break missingId;
      }

      id = R.id.llBookshelf;
      LinearLayout r = ViewBindings.findChildViewById(rootView, id);
      if (r == null) {
        break missingId;
      }

      id = R.id.tvChapterTitle;
      TextView s = ViewBindings.findChildViewById(rootView, id);
      if (s == null) {
        break missingId;
      }

      // t is found under tvCurrentTime and is later also stored as tvCurrentTime.
      id = R.id.tvCurrentTime;
      TextView t = ViewBindings.findChildViewById(rootView, id);
      if (t == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView u = ViewBindings.findChildViewById(rootView, id);
      if (u == null) {
        break missingId;
      }

      id = R.id.tvPlayMode;
      TextView w = ViewBindings.findChildViewById(rootView, id);
      if (w == null) {
        break missingId;
      }

      id = R.id.tvAlbumTitle;
      TextView y = ViewBindings.findChildViewById(rootView, id);
      if (y == null) {
        break missingId;
      }

      // The five lookups from here on fill the descriptively named fields, which the constructor
      // stores after the single-letter ones.
      id = R.id.ivSleepTimer;
      ImageView ivSleepTimer = ViewBindings.findChildViewById(rootView, id);
      if (ivSleepTimer == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvSleepTimer;
      TextView tvSleepTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepTimer == null) {
        break missingId;
      }

      id = R.id.tvSpeed;
      TextView tvSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeed == null) {
        break missingId;
      }

      // Reached only after all twenty-six checks pass. The root is cast to ConstraintLayout, which
      // throws ClassCastException otherwise.
      return new ActivityPlayerDetailBinding((ConstraintLayout) rootView, b, c, d, e, f, g, h, i, j, l, m, n, o, p, q, r, s, t, u, w, y, ivSleepTimer, pbLoading, tvDuration, tvSleepTimer, tvSpeed);
    }
    // getResourceName yields a full name of the form package:id/entry, for example ending in
    // id/ivClose when ivClose is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException signals the missing required view; no partial binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
