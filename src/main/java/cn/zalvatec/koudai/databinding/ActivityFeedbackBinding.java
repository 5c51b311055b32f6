/*
 * Binds the feedback screen layout to typed references, so callers can reach its submit button,
 * contact and WeChat ID inputs, feedback input view, scenario row and text, scroll container and
 * title bar without repeated lookups. Callers either inflate the layout through one of the inflate
 * methods, which end in bind, or pass an already inflated root to bind directly. The resulting
 * object holds those views and returns the root through getRoot. If any required view is absent
 * from the layout, bind throws instead of returning a partly filled binding.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.FeedbackInputView;
import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeButton;
import cn.zalvatec.koudai.R;

import com.hjq.bar.TitleBar;

/**
 * Only bind can create instances, because the constructor is private. Every field is final and set
 * once, so a binding reflects the view tree as it was when bound.
 */
public final class ActivityFeedbackBinding implements ViewBinding {
    /**
     * Top-level LinearLayout of the layout; bind casts the passed view to this type, so a root of
     * any other type fails with a ClassCastException.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ShapeButton btnFeedbackSubmit;

    @NonNull
    public final EditText etContactNumber;

    @NonNull
    public final EditText etWeChatID;

    @NonNull
    public final FeedbackInputView fiFeedback;

    @NonNull
    public final ShapeConstraintLayout llSpecificScenario;

    @NonNull
    public final NestedScrollView nestedScrollView;

    @NonNull
    public final TitleBar tbFeedback;

    @NonNull
    public final TextView tvSpecificScenario;

    /**
     * The scenario icon and the contact and WeChat ID row containers are passed in but not stored,
     * so callers cannot reach them through this binding and must go through the root view.
     */
    private ActivityFeedbackBinding(@NonNull LinearLayout rootView, @NonNull ShapeButton btnFeedbackSubmit, @NonNull EditText etContactNumber, @NonNull EditText etWeChatID, @NonNull FeedbackInputView fiFeedback, @NonNull ImageView ivSpecificScenario, @NonNull LinearLayout llContactNumber, @NonNull ShapeConstraintLayout llSpecificScenario, @NonNull LinearLayout llWeChatID, @NonNull NestedScrollView nestedScrollView, @NonNull TitleBar tbFeedback, @NonNull TextView tvSpecificScenario) {
        this.rootView = rootView;
        this.btnFeedbackSubmit = btnFeedbackSubmit;
        this.etContactNumber = etContactNumber;
        this.etWeChatID = etWeChatID;
        this.fiFeedback = fiFeedback;
        this.llSpecificScenario = llSpecificScenario;
        this.nestedScrollView = nestedScrollView;
        this.tbFeedback = tbFeedback;
        this.tvSpecificScenario = tvSpecificScenario;
    }

    @Override
    @NonNull
    public View getRoot() {
        return this.rootView; }

    @NonNull
    public static ActivityFeedbackBinding bind(@NonNull View view) {
        // id holds the ID being looked up, so when a lookup returns null the nested checks fall
        // through to the throw below carrying the first missing ID; for example, if etWeChatID is
        // absent, id equals R.id.etWeChatID at the throw.
        @SuppressWarnings("UnusedAssignment") int id = R.id.btnFeedbackSubmit;
        // findChildViewById searches below view, not view itself; the eleven lookups run in a
        // fixed order and stop at the first miss.
        ShapeButton btnFeedbackSubmit = ViewBindings.findChildViewById(view, id);
        if (btnFeedbackSubmit != null) {
            id = R.id.etContactNumber;
            EditText etContactNumber = ViewBindings.findChildViewById(view, id);
            if (etContactNumber != null) {
                id = R.id.etWeChatID;
                EditText etWeChatID = ViewBindings.findChildViewById(view, id);
                if (etWeChatID != null) {
                    id = R.id.fiFeedback;
                    FeedbackInputView fiFeedback = ViewBindings.findChildViewById(view, id);
                    if (fiFeedback != null) {
                        id = R.id.ivSpecificScenario;
                        // This icon and the two row containers are required to exist even though
                        // no field exposes them, so removing any of them from the layout makes
                        // bind throw.
                        ImageView ivSpecificScenario = ViewBindings.findChildViewById(view, id);
                        if (ivSpecificScenario != null) {
                            id = R.id.llContactNumber;
                            LinearLayout llContactNumber = ViewBindings.findChildViewById(view, id);
                            if (llContactNumber != null) {
                                id = R.id.llSpecificScenario;
                                ShapeConstraintLayout llSpecificScenario = ViewBindings.findChildViewById(view, id);
                                if (llSpecificScenario != null) {
                                    id = R.id.llWeChatID;
                                    LinearLayout llWeChatID = ViewBindings.findChildViewById(view, id);
                                    if (llWeChatID != null) {
                                        id = R.id.nestedScrollView;
                                        NestedScrollView nestedScrollView = ViewBindings.findChildViewById(view, id);
                                        if (nestedScrollView != null) {
                                            id = R.id.tbFeedback;
                                            TitleBar tbFeedback = ViewBindings.findChildViewById(view, id);
                                            if (tbFeedback != null) {
                                                id = R.id.tvSpecificScenario;
                                                TextView tvSpecificScenario = ViewBindings.findChildViewById(view, id);
                                                if (tvSpecificScenario != null) {
                                                    // Reached only when all eleven views were found; the
                                                    // cast assumes the layout root is a LinearLayout.
                                                    return new ActivityFeedbackBinding((LinearLayout) view, btnFeedbackSubmit, etContactNumber, etWeChatID, fiFeedback, ivSpecificScenario, llContactNumber, llSpecificScenario, llWeChatID, nestedScrollView, tbFeedback, tvSpecificScenario);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Converts the numeric ID to its full resource name so the exception message names the
        // missing view rather than a raw integer.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to the three-argument form with no parent and no attachment, giving a
        // detached root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets it supply layout params for the root, while attachToRoot stays false
        // so inflate returns the layout root itself; with true it would return parent and bind
        // would search the wrong tree.
        View root = inflater.inflate(R.layout.activity_feedback, parent, false);
        // When attachToParent is true, parent must be non-null or this line throws a
        // NullPointerException.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }
}
