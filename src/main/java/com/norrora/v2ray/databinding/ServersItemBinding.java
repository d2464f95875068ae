/*
 * Binds the server row layout, a LinearLayout with an image and a name label, to one object with
 * typed fields. inflate creates servers_item under an optional parent and passes it to bind, which
 * requires both children and throws naming the first one absent.
 */
package com.norrora.v2ray.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrora.v2ray.R;

public final class ServersItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView pImages;

  @NonNull
  public final TextView tvServerName;

  private ServersItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView pImages,
      @NonNull TextView tvServerName) {
    this.rootView = rootView;
    this.pImages = pImages;
    this.tvServerName = tvServerName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServersItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServersItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching lets the row take layout parameters from that
    // container; it is attached only when the flag asks.
    View root = inflater.inflate(R.layout.servers_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServersItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.pImages;
      ImageView pImages = (ImageView) rootView.findViewById(id);
      if (pImages == null) {
        break missingId;
      }

      id = R.id.tvServerName;
      TextView tvServerName = (TextView) rootView.findViewById(id);
      if (tvServerName == null) {
        break missingId;
      }

      // pImages is checked before tvServerName, so a row missing both reports pImages; a root that
      // is not a LinearLayout fails this cast with ClassCastException.
      return new ServersItemBinding((LinearLayout) rootView, pImages, tvServerName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
