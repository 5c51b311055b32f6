/*
 * Binds the dialog_teen_mode layout's views to typed fields and exposes the button and the
 * open-text view to dialog code. inflate builds the layout and passes it to bind. bind checks four
 * ids in order and throws at the first absent one. The icon container and the title must be
 * present for bind to succeed, but only the button and tv_teen_dialog_open are kept in fields.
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

import cn.veldelor.lib_base.views.shape.view.ShapeButton;
import cn.zalvatec.koudai.R;

public final class DialogTeenModeBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ShapeButton btnTeenDialogSee;

    @NonNull
    public final TextView tvTeenDialogOpen;

    /**
     * Reachable only through bind, after all four lookups have returned non-null views.
     */
    private DialogTeenModeBinding(@NonNull ConstraintLayout rootView,
                                  @NonNull ShapeButton btnTeenDialogSee,
                                  @NonNull LinearLayout llTeenDialogIconContent,
                                  @NonNull TextView tvTeenDialogOpen,
                                  @NonNull TextView tvTeenDialogTitle) {
        this.rootView = rootView;
        this.btnTeenDialogSee = btnTeenDialogSee;
        this.tvTeenDialogOpen = tvTeenDialogOpen;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogTeenModeBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is not attached anywhere and gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogTeenModeBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        // attachToRoot is false so that bind receives the layout's own root; attaching, when asked
        // for, happens through addView, which throws NullPointerException if parent is null.
        View root = inflater.inflate(R.layout.dialog_teen_mode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogTeenModeBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress, so the error path below names the exact view that was
        // not found.
        int id;
        missingId:
        {
            id = R.id.btn_teen_dialog_see;
            ShapeButton btnTeenDialogSee = (ShapeButton)ViewBindings.findChildViewById(rootView, id);
            if (btnTeenDialogSee == null) {
                break missingId;
            }

            id = R.id.ll_teen_dialog_icon_content;
            LinearLayout llTeenDialogIconContent = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
            if (llTeenDialogIconContent == null) {
                break missingId;
            }

            id = R.id.tv_teen_dialog_open;
            TextView tvTeenDialogOpen = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvTeenDialogOpen == null) {
                break missingId;
            }

            id = R.id.tv_teen_dialog_title;
            TextView tvTeenDialogTitle = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvTeenDialogTitle == null) {
                break missingId;
            }

            // The cast requires the root of dialog_teen_mode to be a ConstraintLayout, or
            // ClassCastException is thrown.
            return new DialogTeenModeBinding((ConstraintLayout) rootView, btnTeenDialogSee,
                    llTeenDialogIconContent, tvTeenDialogOpen, tvTeenDialogTitle);
        }
        // Example: a layout without tv_teen_dialog_open passes the first two checks and breaks at
        // the third with id equal to R.id.tv_teen_dialog_open, so the NullPointerException message
        // ends with that id's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
