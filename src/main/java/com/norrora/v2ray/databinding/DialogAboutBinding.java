/*
 * Binds the about dialog layout, whose RelativeLayout root holds two text labels and two images,
 * to one object with typed fields. inflate creates dialog_about and hands its root to bind, which
 * looks up the four children by id in order and throws NullPointerException naming the first
 * absent one, so a returned object has no null field.
 */
package com.norrora.v2ray.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrora.v2ray.R;

public final class DialogAboutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView contactdev;

  @NonNull
  public final ImageView ivFBlink;

  @NonNull
  public final ImageView ivWhatsapplink;

  @NonNull
  public final TextView whatsappnumber;

  private DialogAboutBinding(@NonNull RelativeLayout rootView, @NonNull TextView contactdev,
      @NonNull ImageView ivFBlink, @NonNull ImageView ivWhatsapplink,
      @NonNull TextView whatsappnumber) {
    this.rootView = rootView;
    this.contactdev = contactdev;
    this.ivFBlink = ivFBlink;
    this.ivWhatsapplink = ivWhatsapplink;
    this.whatsappnumber = whatsappnumber;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout parameters only; with attachToParent true it must be non-null, as
    // addView is then called on it.
    View root = inflater.inflate(R.layout.dialog_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAboutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.contactdev;
      TextView contactdev = (TextView) rootView.findViewById(id);
      if (contactdev == null) {
        break missingId;
      }

      // The ids of both images contain underscores that their field names drop, so a missing-view
      // message shows the underscore form.
      id = R.id.iv_FBlink;
      ImageView ivFBlink = (ImageView) rootView.findViewById(id);
      if (ivFBlink == null) {
        break missingId;
      }

      id = R.id.iv_whatsapplink;
      ImageView ivWhatsapplink = (ImageView) rootView.findViewById(id);
      if (ivWhatsapplink == null) {
        break missingId;
      }

      id = R.id.whatsappnumber;
      TextView whatsappnumber = (TextView) rootView.findViewById(id);
      if (whatsappnumber == null) {
        break missingId;
      }

      // Unchecked cast: a root that is not a RelativeLayout throws ClassCastException even after
      // all four lookups succeed.
      return new DialogAboutBinding((RelativeLayout) rootView, contactdev, ivFBlink,
          ivWhatsapplink, whatsappnumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
