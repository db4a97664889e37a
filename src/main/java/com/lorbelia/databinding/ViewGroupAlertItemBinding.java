/*
 * Holds typed references to every required view of the alert item layout, rooted at a CardView.
 * The layout includes a round image, four Buttons, one ImageButton, two LinearLayout containers,
 * six TextViews and an ImageView. The inflate overloads create the tree and then call bind. bind
 * resolves all fifteen children in a fixed order and builds the holder only when every one is
 * present, so callers never receive a binding with a null view field.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.lorbelia.R;

import de.hdodenhof.circleimageview.CircleImageView;

import androidx.viewbinding.ViewBindings;

/**
 * Instances are immutable after bind builds them. Calling bind again on the same root gives a
 * second holder that points at the same view objects.
 */
public final class ViewGroupAlertItemBinding {
  @NonNull
  private final CardView rootView;

  /**
   * This view's type is CircleImageView from the circleimageview library, so bind looks it up with
   * that type rather than as a plain ImageView.
   */
  @NonNull
  public final CircleImageView alertImg;

  @NonNull
  public final Button btnAccept;

  @NonNull
  public final Button btnArrived;

  @NonNull
  public final ImageButton btnNavigate;

  @NonNull
  public final Button btnReject;

  @NonNull
  public final Button btnReport;

  @NonNull
  public final LinearLayout cntDetails;

  @NonNull
  public final LinearLayout cntFeed;

  @NonNull
  public final TextView lblAlertName;

  @NonNull
  public final TextView lblAlertPhone;

  @NonNull
  public final TextView lblDetails;

  @NonNull
  public final TextView lblName;

  @NonNull
  public final TextView lblOrganisation;

  @NonNull
  public final TextView lblRaisedTime;

  @NonNull
  public final ImageView miniMap;

  /**
   * The private constructor only stores what bind has already checked for null. It does no lookups
   * itself and cannot be reached from outside this class.
   */
  private ViewGroupAlertItemBinding(@NonNull CardView rootView, @NonNull CircleImageView alertImg,
      @NonNull Button btnAccept, @NonNull Button btnArrived, @NonNull ImageButton btnNavigate,
      @NonNull Button btnReject, @NonNull Button btnReport, @NonNull LinearLayout cntDetails,
      @NonNull LinearLayout cntFeed, @NonNull TextView lblAlertName,
      @NonNull TextView lblAlertPhone, @NonNull TextView lblDetails, @NonNull TextView lblName,
      @NonNull TextView lblOrganisation, @NonNull TextView lblRaisedTime,
      @NonNull ImageView miniMap) {
    this.rootView = rootView;
    this.alertImg = alertImg;
    this.btnAccept = btnAccept;
    this.btnArrived = btnArrived;
    this.btnNavigate = btnNavigate;
    this.btnReject = btnReject;
    this.btnReport = btnReport;
    this.cntDetails = cntDetails;
    this.cntFeed = cntFeed;
    this.lblAlertName = lblAlertName;
    this.lblAlertPhone = lblAlertPhone;
    this.lblDetails = lblDetails;
    this.lblName = lblName;
    this.lblOrganisation = lblOrganisation;
    this.lblRaisedTime = lblRaisedTime;
    this.miniMap = miniMap;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGroupAlertItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form inflates detached, with no parent to size the root against. The
    // caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGroupAlertItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is false in the inflate call itself. Attaching, when requested, happens
    // through addView, which throws if parent is null.
    View root = inflater.inflate(R.layout.view_group_alert_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGroupAlertItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block works like a guard chain. The first null result jumps straight to the
    // error path, skipping all later lookups and the constructor.
    missingId: {
      id = R.id.alert_img;
      // findChildViewById is generic, so the assignment target fixes the expected view type. A
      // view with this ID but of another class would fail at runtime rather than return null.
      CircleImageView alertImg = ViewBindings.findChildViewById(rootView, id);
      if (alertImg == null) {
        break missingId;
      }

      id = R.id.btn_accept;
      Button btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btn_arrived;
      Button btnArrived = ViewBindings.findChildViewById(rootView, id);
      if (btnArrived == null) {
        break missingId;
      }

      id = R.id.btn_navigate;
      ImageButton btnNavigate = ViewBindings.findChildViewById(rootView, id);
      if (btnNavigate == null) {
        break missingId;
      }

      id = R.id.btn_reject;
      Button btnReject = ViewBindings.findChildViewById(rootView, id);
      if (btnReject == null) {
        break missingId;
      }

      id = R.id.btn_report;
      Button btnReport = ViewBindings.findChildViewById(rootView, id);
      if (btnReport == null) {
        break missingId;
      }

      // Both containers are typed as LinearLayout here, so the layout must keep them as that class
      // for the lookups to succeed.
      id = R.id.cnt_details;
      LinearLayout cntDetails = ViewBindings.findChildViewById(rootView, id);
      if (cntDetails == null) {
        break missingId;
      }

      id = R.id.cnt_feed;
      LinearLayout cntFeed = ViewBindings.findChildViewById(rootView, id);
      if (cntFeed == null) {
        break missingId;
      }

      id = R.id.lbl_alert_name;
      TextView lblAlertName = ViewBindings.findChildViewById(rootView, id);
      if (lblAlertName == null) {
        break missingId;
      }

      id = R.id.lbl_alert_phone;
      TextView lblAlertPhone = ViewBindings.findChildViewById(rootView, id);
      if (lblAlertPhone == null) {
        break missingId;
      }

      id = R.id.lbl_details;
      TextView lblDetails = ViewBindings.findChildViewById(rootView, id);
      if (lblDetails == null) {
        break missingId;
      }

      id = R.id.lbl_name;
      TextView lblName = ViewBindings.findChildViewById(rootView, id);
      if (lblName == null) {
        break missingId;
      }

      id = R.id.lbl_organisation;
      TextView lblOrganisation = ViewBindings.findChildViewById(rootView, id);
      if (lblOrganisation == null) {
        break missingId;
      }

      id = R.id.lbl_raised_time;
      TextView lblRaisedTime = ViewBindings.findChildViewById(rootView, id);
      if (lblRaisedTime == null) {
        break missingId;
      }

      // mini_map is checked last, so it is reported only when every earlier ID was found.
      id = R.id.mini_map;
      ImageView miniMap = ViewBindings.findChildViewById(rootView, id);
      if (miniMap == null) {
        break missingId;
      }

      // The root must really be a CardView. The cast fails before the constructor if the layout
      // root element changes type.
      return new ViewGroupAlertItemBinding((CardView) rootView, alertImg, btnAccept, btnArrived,
          btnNavigate, btnReject, btnReport, cntDetails, cntFeed, lblAlertName, lblAlertPhone,
          lblDetails, lblName, lblOrganisation, lblRaisedTime, miniMap);
    }
    // Reaching here means id holds the first missing ID in lookup order. getResourceName turns it
    // into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
