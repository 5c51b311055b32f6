/*
 * Binds a test layout of eighteen TextViews. Two ids start with tvDecode, and the others pair a
 * Jpg or Png source with an AVIF, HEIF, JPG, PNG or WEBP target, each also with an Asy-suffixed
 * twin. The instance exposes only its LinearLayout root. Even so, bind requires all eighteen texts
 * to be present and throws naming the first one that is missing. inflate builds the tree, attaches
 * it only on request, and always ends in bind.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

public final class FragmentTestBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Takes the root and all eighteen texts, but only the root becomes a field.
   */
  private FragmentTestBinding(@NonNull LinearLayout rootView, @NonNull TextView tvDecodeAVIF,
      @NonNull TextView tvDecodeHeif, @NonNull TextView tvJPgToAvif,
      @NonNull TextView tvJPgToAvifAsy, @NonNull TextView tvJpgToHEIF,
      @NonNull TextView tvJpgToHEIFAsy, @NonNull TextView tvJpgToJPG,
      @NonNull TextView tvJpgToJPGAsy, @NonNull TextView tvJpgToWEBP,
      @NonNull TextView tvJpgToWEBPAsy, @NonNull TextView tvPnGToHEIF,
      @NonNull TextView tvPnGToHEIFAsy, @NonNull TextView tvPngToAvif,
      @NonNull TextView tvPngToAvifAsy, @NonNull TextView tvPngToPNG,
      @NonNull TextView tvPngToPNGAsy, @NonNull TextView tvPngToWEBP,
      @NonNull TextView tvPngToWEBPAsy) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    // The root is the only reference this binding holds, so any child view must be reached through
    // it.
    return rootView;
  }

  @NonNull
  public static FragmentTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does so when asked, and parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTestBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id changes before each of the eighteen lookups, so a break reports the first missing view in
    // this order. If, say, tvJpgToJPG and tvPngToPNG were both absent, only tvJpgToJPG is named.
    missingId: {
      id = R.id.tvDecodeAVIF;
      TextView tvDecodeAVIF = ViewBindings.findChildViewById(rootView, id);
      if (tvDecodeAVIF == null) {
        break missingId;
      }

      id = R.id.tvDecodeHeif;
      TextView tvDecodeHeif = ViewBindings.findChildViewById(rootView, id);
      if (tvDecodeHeif == null) {
        break missingId;
      }

      // The capitalisation in the R.id names here, such as tvJPgToAvif, differs from neighbours
      // like tvJpgToHEIF. A layout id must match each one exactly, or the lookup returns null and
      // bind throws.
      id = R.id.tvJPgToAvif;
      TextView tvJPgToAvif = ViewBindings.findChildViewById(rootView, id);
      if (tvJPgToAvif == null) {
        break missingId;
      }

      id = R.id.tvJPgToAvifAsy;
      TextView tvJPgToAvifAsy = ViewBindings.findChildViewById(rootView, id);
      if (tvJPgToAvifAsy == null) {
        break missingId;
      }

      id = R.id.tvJpgToHEIF;
      TextView tvJpgToHEIF = ViewBindings.findChildViewById(rootView, id);
      if (tvJpgToHEIF == null) {
        break missingId;
      }

      id = R.id.tvJpgToHEIFAsy;
      TextView tvJpgToHEIFAsy = ViewBindings.findChildViewById(rootView, id);
      if (tvJpgToHEIFAsy == null) {
        break missingId;
      }

      id = R.id.tvJpgToJPG;
      TextView tvJpgToJPG = ViewBindings.findChildViewById(rootView, id);
      if (tvJpgToJPG == null) {
        break missingId;
      }

      id = R.id.tvJpgToJPGAsy;
      TextView tvJpgToJPGAsy = ViewBindings.findChildViewById(rootView, id);
      if (tvJpgToJPGAsy == null) {
        break missingId;
      }

      id = R.id.tvJpgToWEBP;
      TextView tvJpgToWEBP = ViewBindings.findChildViewById(rootView, id);
      if (tvJpgToWEBP == null) {
        break missingId;
      }

      id = R.id.tvJpgToWEBPAsy;
      TextView tvJpgToWEBPAsy = ViewBindings.findChildViewById(rootView, id);
      if (tvJpgToWEBPAsy == null) {
        break missingId;
      }

      // tvPnGToHEIF and its Asy twin use a different capitalisation from the other Png ids; the
      // layout has to carry these exact spellings.
      id = R.id.tvPnGToHEIF;
      TextView tvPnGToHEIF = ViewBindings.findChildViewById(rootView, id);
      if (tvPnGToHEIF == null) {
        break missingId;
      }

      id = R.id.tvPnGToHEIFAsy;
      TextView tvPnGToHEIFAsy = ViewBindings.findChildViewById(rootView, id);
      if (tvPnGToHEIFAsy == null) {
        break missingId;
      }

      id = R.id.tvPngToAvif;
      TextView tvPngToAvif = ViewBindings.findChildViewById(rootView, id);
      if (tvPngToAvif == null) {
        break missingId;
      }

      id = R.id.tvPngToAvifAsy;
      TextView tvPngToAvifAsy = ViewBindings.findChildViewById(rootView, id);
      if (tvPngToAvifAsy == null) {
        break missingId;
      }

      id = R.id.tvPngToPNG;
      TextView tvPngToPNG = ViewBindings.findChildViewById(rootView, id);
      if (tvPngToPNG == null) {
        break missingId;
      }

      id = R.id.tvPngToPNGAsy;
      TextView tvPngToPNGAsy = ViewBindings.findChildViewById(rootView, id);
      if (tvPngToPNGAsy == null) {
        break missingId;
      }

      id = R.id.tvPngToWEBP;
      TextView tvPngToWEBP = ViewBindings.findChildViewById(rootView, id);
      if (tvPngToWEBP == null) {
        break missingId;
      }

      id = R.id.tvPngToWEBPAsy;
      TextView tvPngToWEBPAsy = ViewBindings.findChildViewById(rootView, id);
      if (tvPngToWEBPAsy == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout, or it throws ClassCastException.
      return new FragmentTestBinding((LinearLayout) rootView, tvDecodeAVIF, tvDecodeHeif,
          tvJPgToAvif, tvJPgToAvifAsy, tvJpgToHEIF, tvJpgToHEIFAsy, tvJpgToJPG, tvJpgToJPGAsy,
          tvJpgToWEBP, tvJpgToWEBPAsy, tvPnGToHEIF, tvPnGToHEIFAsy, tvPngToAvif, tvPngToAvifAsy,
          tvPngToPNG, tvPngToPNGAsy, tvPngToWEBP, tvPngToWEBPAsy);
    }
    // getResourceName turns the failing id into a readable package:type/entry name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
