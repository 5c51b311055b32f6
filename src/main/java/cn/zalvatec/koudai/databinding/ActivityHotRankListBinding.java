/*
 * Binds the hot ranking list screen to its RecyclerView and title bar under a ConstraintLayout
 * root. The inflate methods create the view tree and pass it to bind, which looks up both children
 * and throws if either is missing.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

import com.hjq.bar.TitleBar;

public final class ActivityHotRankListBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView rvHotRankList;

    @NonNull
    public final TitleBar tbHotRankList;

    private ActivityHotRankListBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView rvHotRankList, @NonNull TitleBar tbHotRankList) {
        this.rootView = rootView;
        this.rvHotRankList = rvHotRankList;
        this.tbHotRankList = tbHotRankList;
    }

    @Override
    @NonNull
    public View getRoot() {
        return this.rootView; }

    @NonNull
    public static ActivityHotRankListBinding bind(@NonNull View view) {
        // The list is looked up first, then the title bar; id keeps the last attempted ID so the
        // error message names whichever one is missing.
        @SuppressWarnings("UnusedAssignment") int id = R.id.rvHotRankList;
        RecyclerView rvHotRankList = ViewBindings.findChildViewById(view, id);
        if (rvHotRankList != null) {
            id = R.id.tbHotRankList;
            TitleBar tbHotRankList = ViewBindings.findChildViewById(view, id);
            if (tbHotRankList != null) {
                // The cast assumes the layout root is a ConstraintLayout.
                return new ActivityHotRankListBinding((ConstraintLayout) view, rvHotRankList, tbHotRankList);
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static ActivityHotRankListBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityHotRankListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout root that bind expects;
        // attachment, if requested, happens next and needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_hot_rank_list, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }
}
