/*
 * Binds the dialog_treasure_chest_reward layout to typed fields so reward-dialog code can fill the
 * amount texts, the chest list, the title and the watch-video and close controls. inflate creates
 * the view tree and passes it straight to bind. bind looks up ten ids in a fixed order and either
 * returns a complete binding or throws, naming the first id it could not find. clDialogContent,
 * ivTop and llReward must exist for bind to succeed, but the instance does not keep them.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.veldelor.lib_base.views.shape.layout.ShapeLinearLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeButton;
import cn.zalvatec.koudai.R;

/**
 * @Classname DialogTreasureChestRewardBinding
 * @Description  开宝箱时奖励弹框
 */
public final class DialogTreasureChestRewardBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ShapeButton btnWatchVideo;
    @NonNull
    public final ImageView ivClose;
    @NonNull
    public final LinearLayout llAmount;
    /**
     * The binding sets no adapter or layout manager on this list, and a RecyclerView shows no
     * items until it has both, so callers must supply them.
     */
    @NonNull
    public final RecyclerView rvTreasureChests;
    @NonNull
    public final TextView tvMainAmount;
    @NonNull
    public final TextView tvRewardSummary;
    @NonNull
    public final TextView tvTitle;

    /**
     * Private, so every instance comes out of bind with all ten views non-null; only seven of them
     * are stored.
     */
    private DialogTreasureChestRewardBinding(@NonNull ConstraintLayout rootView, @NonNull ShapeButton btnWatchVideo,
                                             @NonNull ShapeConstraintLayout clDialogContent, @NonNull ImageView ivClose,
                                             @NonNull ImageView ivTop, @NonNull LinearLayout llAmount,
                                             @NonNull ShapeLinearLayout llReward, @NonNull RecyclerView rvTreasureChests,
                                             @NonNull TextView tvMainAmount, @NonNull TextView tvRewardSummary,
                                             @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnWatchVideo = btnWatchVideo;
        this.ivClose = ivClose;
        this.llAmount = llAmount;
        this.rvTreasureChests = rvTreasureChests;
        this.tvMainAmount = tvMainAmount;
        this.tvRewardSummary = tvRewardSummary;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogTreasureChestRewardBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false): the root is not attached and gets no
        // layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogTreasureChestRewardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own root for bind; attaching is
        // done separately by addView, which throws NullPointerException when attachToParent is
        // true and parent is null.
        View root = inflater.inflate(R.layout.dialog_treasure_chest_reward, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogTreasureChestRewardBinding bind(@NonNull View rootView) {
        int id;
        // break missingId skips the return and lands on the error path, so each failed lookup ends
        // the method through the same throw.
        missingId:
        {
            id = R.id.btnWatchVideo;
            ShapeButton btnWatchVideo = (ShapeButton) ViewBindings.findChildViewById(rootView, id);
            if (btnWatchVideo == null) {
                break missingId;
            }

            id = R.id.clDialogContent;
            ShapeConstraintLayout clDialogContent = (ShapeConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (clDialogContent == null) {
                break missingId;
            }

            id = R.id.ivClose;
            ImageView ivClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.ivTop;
            ImageView ivTop = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivTop == null) {
                break missingId;
            }

            id = R.id.llAmount;
            LinearLayout llAmount = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (llAmount == null) {
                break missingId;
            }

            id = R.id.llReward;
            ShapeLinearLayout llReward = (ShapeLinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (llReward == null) {
                break missingId;
            }

            id = R.id.rvTreasureChests;
            // The cast requires a RecyclerView under this id; any other view type throws
            // ClassCastException, not the missing-view error.
            RecyclerView rvTreasureChests = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (rvTreasureChests == null) {
                break missingId;
            }

            id = R.id.tvMainAmount;
            TextView tvMainAmount = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvMainAmount == null) {
                break missingId;
            }

            id = R.id.tvRewardSummary;
            TextView tvRewardSummary = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvRewardSummary == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a ConstraintLayout.
            return new DialogTreasureChestRewardBinding((ConstraintLayout) rootView, btnWatchVideo, clDialogContent,
                    ivClose, ivTop, llAmount, llReward, rvTreasureChests, tvMainAmount, tvRewardSummary, tvTitle);
        }
        // Example: with llReward absent, the first five lookups succeed and the sixth breaks with
        // id equal to R.id.llReward; getResourceName turns that into its full resource name, which
        // the NullPointerException carries after the fixed prefix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
