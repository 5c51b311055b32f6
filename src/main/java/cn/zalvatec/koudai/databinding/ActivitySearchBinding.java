/*
 * A view binding for the search screen's layout that inflates it and resolves every child view it
 * declares, once, into final fields. Both inflate overloads end in bind, which looks each id up
 * below the root and passes the results to the private constructor only when all are found. If any
 * lookup fails, no binding is built and an exception names the first missing id in declaration
 * order. getRoot and layoutRoot both give back the root view that bind received.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

import com.google.android.flexbox.FlexboxLayout;

/**
 * Binding for R.layout.activity_search: top bar with the search box, the panel (history, guess-you-want suggestions, ranks), the results and the empty state; layoutRoot is the root itself.
 */
public final class ActivitySearchBinding implements ViewBinding {
  /**
   * The root handed to bind, returned by getRoot and also stored as layoutRoot.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout layoutTopBar;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageView btnClear;

  @NonNull
  public final TextView btnSearch;

  @NonNull
  public final NestedScrollView nsvSearchPanel;

  @NonNull
  public final LinearLayout llPanelContent;

  @NonNull
  public final LinearLayout llSearchHistory;

  @NonNull
  public final ImageView btnClearHistory;

  @NonNull
  public final FlexboxLayout llSearchHistoryTags;

  @NonNull
  public final LinearLayout llGuessYouWant;

  @NonNull
  public final FlexboxLayout llGuessYouWantTags;

  @NonNull
  public final RecyclerView rvHotRank;

  @NonNull
  public final RecyclerView rvRecommendRank;

  @NonNull
  public final RecyclerView rvSearchResults;

  @NonNull
  public final LinearLayout llEmptyState;

  @NonNull
  public final RecyclerView rvRecommendForYou;

  @NonNull
  public final ConstraintLayout layoutRoot;

  /**
   * Called only from bind, after every lookup has returned a non-null view, so each field is set
   * exactly once and is never null.
   */
  private ActivitySearchBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout layoutTopBar, @NonNull ImageView btnBack, @NonNull EditText etSearch, @NonNull ImageView btnClear, @NonNull TextView btnSearch, @NonNull NestedScrollView nsvSearchPanel, @NonNull LinearLayout llPanelContent, @NonNull LinearLayout llSearchHistory, @NonNull ImageView btnClearHistory, @NonNull FlexboxLayout llSearchHistoryTags, @NonNull LinearLayout llGuessYouWant, @NonNull FlexboxLayout llGuessYouWantTags, @NonNull RecyclerView rvHotRank, @NonNull RecyclerView rvRecommendRank, @NonNull RecyclerView rvSearchResults, @NonNull LinearLayout llEmptyState, @NonNull RecyclerView rvRecommendForYou) {
    this.rootView = rootView;
    this.layoutTopBar = layoutTopBar;
    this.btnBack = btnBack;
    this.etSearch = etSearch;
    this.btnClear = btnClear;
    this.btnSearch = btnSearch;
    this.nsvSearchPanel = nsvSearchPanel;
    this.llPanelContent = llPanelContent;
    this.llSearchHistory = llSearchHistory;
    this.btnClearHistory = btnClearHistory;
    this.llSearchHistoryTags = llSearchHistoryTags;
    this.llGuessYouWant = llGuessYouWant;
    this.llGuessYouWantTags = llGuessYouWantTags;
    this.rvHotRank = rvHotRank;
    this.rvRecommendRank = rvRecommendRank;
    this.rvSearchResults = rvSearchResults;
    this.llEmptyState = llEmptyState;
    this.rvRecommendForYou = rvRecommendForYou;
    // Taken from the root argument instead of a child lookup, so bind needs no id or null check
    // for it.
    this.layoutRoot = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attachment give a detached root, and the root's layout parameters are
    // not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, but the parent still supplies the layout parameters;
    // attachment is done by hand below, so parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths meet here, so the id checks run the same way however the view was
    // inflated.
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // Set before each lookup, so at the moment of a break it holds the id that was not found.
    int id;
    // Any failed lookup breaks out of this labeled block and skips the constructor; the lookups
    // run in declaration order and stop at the first miss, so only that one id is reported.
    missingId: {
      id = R.id.layoutTopBar;
      LinearLayout layoutTopBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopBar == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.btnClear;
      ImageView btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      TextView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.nsvSearchPanel;
      NestedScrollView nsvSearchPanel = ViewBindings.findChildViewById(rootView, id);
      if (nsvSearchPanel == null) {
        break missingId;
      }

      id = R.id.llPanelContent;
      LinearLayout llPanelContent = ViewBindings.findChildViewById(rootView, id);
      if (llPanelContent == null) {
        break missingId;
      }

      id = R.id.llSearchHistory;
      LinearLayout llSearchHistory = ViewBindings.findChildViewById(rootView, id);
      if (llSearchHistory == null) {
        break missingId;
      }

      id = R.id.btnClearHistory;
      ImageView btnClearHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnClearHistory == null) {
        break missingId;
      }

      id = R.id.llSearchHistoryTags;
      FlexboxLayout llSearchHistoryTags = ViewBindings.findChildViewById(rootView, id);
      if (llSearchHistoryTags == null) {
        break missingId;
      }

      id = R.id.llGuessYouWant;
      LinearLayout llGuessYouWant = ViewBindings.findChildViewById(rootView, id);
      if (llGuessYouWant == null) {
        break missingId;
      }

      id = R.id.llGuessYouWantTags;
      FlexboxLayout llGuessYouWantTags = ViewBindings.findChildViewById(rootView, id);
      if (llGuessYouWantTags == null) {
        break missingId;
      }

      id = R.id.rvHotRank;
      RecyclerView rvHotRank = ViewBindings.findChildViewById(rootView, id);
      if (rvHotRank == null) {
        break missingId;
      }

      id = R.id.rvRecommendRank;
      RecyclerView rvRecommendRank = ViewBindings.findChildViewById(rootView, id);
      if (rvRecommendRank == null) {
        break missingId;
      }

      id = R.id.rvSearchResults;
      RecyclerView rvSearchResults = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchResults == null) {
        break missingId;
      }

      id = R.id.llEmptyState;
      LinearLayout llEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (llEmptyState == null) {
        break missingId;
      }

      id = R.id.rvRecommendForYou;
      RecyclerView rvRecommendForYou = ViewBindings.findChildViewById(rootView, id);
      if (rvRecommendForYou == null) {
        break missingId;
      }

      // The cast expects the root to be a ConstraintLayout; any other root type fails here with a
      // ClassCastException rather than the missing-view error.
      return new ActivitySearchBinding((ConstraintLayout) rootView, layoutTopBar, btnBack, etSearch, btnClear, btnSearch, nsvSearchPanel, llPanelContent, llSearchHistory, btnClearHistory, llSearchHistoryTags, llGuessYouWant, llGuessYouWantTags, rvHotRank, rvRecommendRank, rvSearchResults, llEmptyState, rvRecommendForYou);
    }
    // Turns the numeric id into its full resource name, for example
    // "cn.zalvatec.koudai:id/etSearch", so the message names the view and not a number.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null; a layout without one of these ids fails right away, not later at a
    // field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
