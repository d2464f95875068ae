/*
 * Gives typed access to the main screen's views: a DrawerLayout root holding a toolbar, a server
 * spinner, a list, two text inputs, an ad banner, buttons and many status labels. inflate builds
 * activity_main and passes its root to bind, which resolves twenty-five children by id in a fixed
 * order and stops at the first one not found. drawerLayout is not looked up; it is the root
 * itself, so it and getRoot return the same object. All fields are final and a successfully built
 * instance has none null.
 */
package com.norrora.v2ray.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jorgecastilloprz.FABProgressCircle;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norrora.v2ray.R;

public final class ActivityMainBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * The capitalised name matches the resource id R.id.LinearExpiry used in the lookup below.
   */
  @NonNull
  public final LinearLayout LinearExpiry;

  @NonNull
  public final AdView adView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etUsername;

  /**
   * Held as a plain Button, unlike fab2, so the view with this id in the layout must be a Button
   * or a subclass or the cast in bind fails.
   */
  @NonNull
  public final Button fab;

  @NonNull
  public final FloatingActionButton fab2;

  @NonNull
  public final FABProgressCircle fabProgressCircle;

  @NonNull
  public final ImageView imFlag;

  @NonNull
  public final LinearLayout linear4;

  @NonNull
  public final LinearLayout linearConfig;

  @NonNull
  public final LinearLayout linearSpinner;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Spinner spServer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvConfigName;

  @NonNull
  public final TextView tvConfigVersion;

  @NonNull
  public final TextView tvDeviceUse;

  @NonNull
  public final TextView tvExpiration;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvNetworkInfo;

  @NonNull
  public final TextView tvNoteMsg;

  @NonNull
  public final TextView tvRawConfig;

  @NonNull
  public final TextView tvSelectConfig;

  @NonNull
  public final TextView tvTestState;

  @NonNull
  public final TextView tvVersion;

  /**
   * Stores references only; every presence check happens in bind before this private constructor
   * is reached, so nothing here tests for null.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull LinearLayout LinearExpiry,
      @NonNull AdView adView, @NonNull DrawerLayout drawerLayout, @NonNull EditText etPassword,
      @NonNull EditText etUsername, @NonNull Button fab, @NonNull FloatingActionButton fab2,
      @NonNull FABProgressCircle fabProgressCircle, @NonNull ImageView imFlag,
      @NonNull LinearLayout linear4, @NonNull LinearLayout linearConfig,
      @NonNull LinearLayout linearSpinner, @NonNull RecyclerView recyclerView,
      @NonNull Spinner spServer, @NonNull Toolbar toolbar, @NonNull TextView tvConfigName,
      @NonNull TextView tvConfigVersion, @NonNull TextView tvDeviceUse,
      @NonNull TextView tvExpiration, @NonNull TextView tvInfo, @NonNull TextView tvNetworkInfo,
      @NonNull TextView tvNoteMsg, @NonNull TextView tvRawConfig, @NonNull TextView tvSelectConfig,
      @NonNull TextView tvTestState, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.LinearExpiry = LinearExpiry;
    this.adView = adView;
    this.drawerLayout = drawerLayout;
    this.etPassword = etPassword;
    this.etUsername = etUsername;
    this.fab = fab;
    this.fab2 = fab2;
    this.fabProgressCircle = fabProgressCircle;
    this.imFlag = imFlag;
    this.linear4 = linear4;
    this.linearConfig = linearConfig;
    this.linearSpinner = linearSpinner;
    this.recyclerView = recyclerView;
    this.spServer = spServer;
    this.toolbar = toolbar;
    this.tvConfigName = tvConfigName;
    this.tvConfigVersion = tvConfigVersion;
    this.tvDeviceUse = tvDeviceUse;
    this.tvExpiration = tvExpiration;
    this.tvInfo = tvInfo;
    this.tvNetworkInfo = tvNetworkInfo;
    this.tvNoteMsg = tvNoteMsg;
    this.tvRawConfig = tvRawConfig;
    this.tvSelectConfig = tvSelectConfig;
    this.tvTestState = tvTestState;
    this.tvVersion = tvVersion;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflated root gets layout parameters from it; attaching is
    // decided by the flag below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent this throws NullPointerException instead of
      // binding.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Lookups run in field order, so when several views are absent only the earliest is reported;
    // missing both adView and tvInfo, for example, reports adView.
    missingId: {
      id = R.id.LinearExpiry;
      LinearLayout LinearExpiry = (LinearLayout) rootView.findViewById(id);
      if (LinearExpiry == null) {
        break missingId;
      }

      id = R.id.adView;
      AdView adView = (AdView) rootView.findViewById(id);
      if (adView == null) {
        break missingId;
      }

      // The drawer is the root itself, so no lookup or null check happens here; a root of any
      // other class fails this cast with ClassCastException, which carries no missing-id message.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.etPassword;
      EditText etPassword = (EditText) rootView.findViewById(id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etUsername;
      EditText etUsername = (EditText) rootView.findViewById(id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.fab;
      Button fab = (Button) rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fab2;
      // Cast to the Material floating button; a view of another class under this id throws
      // ClassCastException rather than the missing-view error below.
      FloatingActionButton fab2 = (FloatingActionButton) rootView.findViewById(id);
      if (fab2 == null) {
        break missingId;
      }

      id = R.id.fabProgressCircle;
      FABProgressCircle fabProgressCircle = (FABProgressCircle) rootView.findViewById(id);
      if (fabProgressCircle == null) {
        break missingId;
      }

      id = R.id.imFlag;
      ImageView imFlag = (ImageView) rootView.findViewById(id);
      if (imFlag == null) {
        break missingId;
      }

      id = R.id.linear4;
      LinearLayout linear4 = (LinearLayout) rootView.findViewById(id);
      if (linear4 == null) {
        break missingId;
      }

      id = R.id.linearConfig;
      LinearLayout linearConfig = (LinearLayout) rootView.findViewById(id);
      if (linearConfig == null) {
        break missingId;
      }

      id = R.id.linearSpinner;
      LinearLayout linearSpinner = (LinearLayout) rootView.findViewById(id);
      if (linearSpinner == null) {
        break missingId;
      }

      // The resource id is recycler_view while the field is recyclerView, so an error for this
      // view shows the underscore form.
      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.spServer;
      Spinner spServer = (Spinner) rootView.findViewById(id);
      if (spServer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // This id and those for tv_noteMsg, tv_test_state and tv_version use underscores that the
      // field names drop; error messages name the resource form.
      id = R.id.tv_configName;
      TextView tvConfigName = (TextView) rootView.findViewById(id);
      if (tvConfigName == null) {
        break missingId;
      }

      id = R.id.tvConfigVersion;
      TextView tvConfigVersion = (TextView) rootView.findViewById(id);
      if (tvConfigVersion == null) {
        break missingId;
      }

      id = R.id.tvDeviceUse;
      TextView tvDeviceUse = (TextView) rootView.findViewById(id);
      if (tvDeviceUse == null) {
        break missingId;
      }

      id = R.id.tvExpiration;
      TextView tvExpiration = (TextView) rootView.findViewById(id);
      if (tvExpiration == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = (TextView) rootView.findViewById(id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvNetworkInfo;
      TextView tvNetworkInfo = (TextView) rootView.findViewById(id);
      if (tvNetworkInfo == null) {
        break missingId;
      }

      id = R.id.tv_noteMsg;
      TextView tvNoteMsg = (TextView) rootView.findViewById(id);
      if (tvNoteMsg == null) {
        break missingId;
      }

      id = R.id.tvRawConfig;
      TextView tvRawConfig = (TextView) rootView.findViewById(id);
      if (tvRawConfig == null) {
        break missingId;
      }

      id = R.id.tvSelectConfig;
      TextView tvSelectConfig = (TextView) rootView.findViewById(id);
      if (tvSelectConfig == null) {
        break missingId;
      }

      id = R.id.tv_test_state;
      TextView tvTestState = (TextView) rootView.findViewById(id);
      if (tvTestState == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = (TextView) rootView.findViewById(id);
      if (tvVersion == null) {
        break missingId;
      }

      // The root is cast to DrawerLayout again for the private field; the earlier cast to
      // drawerLayout already succeeded, so this one cannot fail.
      return new ActivityMainBinding((DrawerLayout) rootView, LinearExpiry, adView, drawerLayout,
          etPassword, etUsername, fab, fab2, fabProgressCircle, imFlag, linear4, linearConfig,
          linearSpinner, recyclerView, spServer, toolbar, tvConfigName, tvConfigVersion, tvDeviceUse,
          tvExpiration, tvInfo, tvNetworkInfo, tvNoteMsg, tvRawConfig, tvSelectConfig, tvTestState,
          tvVersion);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked and nothing in this class catches it, so it propagates out of
    // bind and any inflate call that led here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
