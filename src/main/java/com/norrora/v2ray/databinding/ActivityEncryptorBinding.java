/*
 * Wraps the encryptor screen layout, a ScrollView root holding two buttons, a text input and a
 * result label, in one object with typed fields. inflate builds activity_encryptor and passes its
 * root to bind, or a caller can pass an existing root to bind directly. bind looks up all four
 * children by id and throws if any is absent, so a returned instance has no null field.
 */
package com.norrora.v2ray.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrora.v2ray.R;

public final class ActivityEncryptorBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnEncrypt;

  @NonNull
  public final EditText etToencrypt;

  @NonNull
  public final TextView tvResult;

  private ActivityEncryptorBinding(@NonNull ScrollView rootView, @NonNull Button btnClear,
      @NonNull Button btnEncrypt, @NonNull EditText etToencrypt, @NonNull TextView tvResult) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnEncrypt = btnEncrypt;
    this.etToencrypt = etToencrypt;
    this.tvResult = tvResult;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEncryptorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEncryptorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false still lets parent supply layout parameters; attaching is done by hand
    // below, and a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_encryptor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEncryptorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.btnClear;
      Button btnClear = (Button) rootView.findViewById(id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnEncrypt;
      Button btnEncrypt = (Button) rootView.findViewById(id);
      if (btnEncrypt == null) {
        break missingId;
      }

      id = R.id.etToencrypt;
      EditText etToencrypt = (EditText) rootView.findViewById(id);
      if (etToencrypt == null) {
        break missingId;
      }

      id = R.id.tvResult;
      TextView tvResult = (TextView) rootView.findViewById(id);
      if (tvResult == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a ScrollView raises
      // ClassCastException here even when all four children were found.
      return new ActivityEncryptorBinding((ScrollView) rootView, btnClear, btnEncrypt, etToencrypt,
          tvResult);
    }
    // For example, if only the text input is absent, id still holds R.id.etToencrypt at this point
    // and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
