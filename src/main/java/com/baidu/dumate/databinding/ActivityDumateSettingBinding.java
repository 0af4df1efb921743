/*
 * Gives typed access to the views of the activity_dumate_setting layout, whose root is a
 * NestedScrollView. inflate creates that tree without attaching it, adds it to a parent if asked,
 * and passes the root to bind. bind resolves twenty-eight children by ID in a fixed order and
 * wraps the two menu-item subtrees in ItemDumatePersonalMenuBinding objects. It passes every
 * reference to the constructor in parameter order. If any lookup returns null, the remaining
 * lookups are skipped and a NullPointerException names the missing ID.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.baidu.dumate.R;
import com.baidu.dumate.widget.DuMateAvatarView;

public final class ActivityDumateSettingBinding implements ViewBinding {
  @NonNull
  public final NestedScrollView rootView;

  /**
   * Binding for the included menu-item layout found under R.id.itemEnterprise; the views inside
   * that include are reached through this object, not as direct fields of this class.
   */
  @NonNull
  public final ItemDumatePersonalMenuBinding itemEnterprise;

  /**
   * A LinearLayout found by its own ID, separately from the itemEnterprise binding; bind does not
   * link the two in any way.
   */
  @NonNull
  public final LinearLayout itemEnterpriseCard;

  /**
   * Second menu-item binding, built the same way as itemEnterprise but from the subtree under
   * R.id.itemSubscribe.
   */
  @NonNull
  public final ItemDumatePersonalMenuBinding itemSubscribe;

  @NonNull
  public final LinearLayout itemSubscribeCard;

  /**
   * Typed as the custom DuMateAvatarView, so the element carrying this ID in the XML must be that
   * class or a subclass of it.
   */
  @NonNull
  public final DuMateAvatarView ivAvatar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivPointsArrow;

  @NonNull
  public final LinearLayout layoutHeader;

  /**
   * 积分区域
   */
  @NonNull
  public final LinearLayout layoutPoints;

  @NonNull
  public final LinearLayout layoutPointsBottom;

  @NonNull
  public final LinearLayout layoutPointsEnterprise;

  @NonNull
  public final LinearLayout layoutPointsTop;

  @NonNull
  public final LinearLayout layoutUser;

  @NonNull
  public final LinearLayout layoutUserInfo;

  /**
   * Only the reference is kept; this binding sets no adapter or layout manager on the list.
   */
  @NonNull
  public final RecyclerView menuRecyclerView;

  /**
   * Kept as a bare reference; this class attaches no adapter or page callbacks to the pager.
   */
  @NonNull
  public final ViewPager2 pagerGrowthContest;

  @NonNull
  public final RelativeLayout titleBar;

  @NonNull
  public final TextView tvEnterpriseOrg;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvMembership;

  @NonNull
  public final TextView tvMembershipDesc;

  @NonNull
  public final TextView tvPoints;

  @NonNull
  public final TextView tvPointsEnterprise;

  @NonNull
  public final TextView tvPointsEnterpriseDetail;

  @NonNull
  public final TextView tvSwitchAccount;

  @NonNull
  public final TextView tvUpgrade;

  @NonNull
  public final TextView tvUsername;

  /**
   * Declared as plain View, so any view class used for the divider in the XML satisfies the lookup
   * without a cast failure.
   */
  @NonNull
  public final View vPointsDivider;

  /**
   * Takes all twenty-nine references in field order and assigns them unchanged; no lookup or
   * validation happens here, so views taken from another layout go unchecked.
   */
  public ActivityDumateSettingBinding(@NonNull NestedScrollView rootView,
      @NonNull ItemDumatePersonalMenuBinding itemEnterprise,
      @NonNull LinearLayout itemEnterpriseCard,
      @NonNull ItemDumatePersonalMenuBinding itemSubscribe,
      @NonNull LinearLayout itemSubscribeCard, @NonNull DuMateAvatarView ivAvatar,
      @NonNull ImageView ivBack, @NonNull ImageView ivPointsArrow,
      @NonNull LinearLayout layoutHeader, @NonNull LinearLayout layoutPoints,
      @NonNull LinearLayout layoutPointsBottom,
      @NonNull LinearLayout layoutPointsEnterprise, @NonNull LinearLayout layoutPointsTop,
      @NonNull LinearLayout layoutUser, @NonNull LinearLayout layoutUserInfo,
      @NonNull RecyclerView menuRecyclerView, @NonNull ViewPager2 pagerGrowthContest,
      @NonNull RelativeLayout titleBar, @NonNull TextView tvEnterpriseOrg,
      @NonNull TextView tvLogout, @NonNull TextView tvMembership,
      @NonNull TextView tvMembershipDesc, @NonNull TextView tvPoints,
      @NonNull TextView tvPointsEnterprise, @NonNull TextView tvPointsEnterpriseDetail,
      @NonNull TextView tvSwitchAccount, @NonNull TextView tvUpgrade,
      @NonNull TextView tvUsername, @NonNull View vPointsDivider) {
    this.rootView = rootView;
    this.itemEnterprise = itemEnterprise;
    this.itemEnterpriseCard = itemEnterpriseCard;
    this.itemSubscribe = itemSubscribe;
    this.itemSubscribeCard = itemSubscribeCard;
    this.ivAvatar = ivAvatar;
    this.ivBack = ivBack;
    this.ivPointsArrow = ivPointsArrow;
    this.layoutHeader = layoutHeader;
    this.layoutPoints = layoutPoints;
    this.layoutPointsBottom = layoutPointsBottom;
    this.layoutPointsEnterprise = layoutPointsEnterprise;
    this.layoutPointsTop = layoutPointsTop;
    this.layoutUser = layoutUser;
    this.layoutUserInfo = layoutUserInfo;
    this.menuRecyclerView = menuRecyclerView;
    this.pagerGrowthContest = pagerGrowthContest;
    this.titleBar = titleBar;
    this.tvEnterpriseOrg = tvEnterpriseOrg;
    this.tvLogout = tvLogout;
    this.tvMembership = tvMembership;
    this.tvMembershipDesc = tvMembershipDesc;
    this.tvPoints = tvPoints;
    this.tvPointsEnterprise = tvPointsEnterprise;
    this.tvPointsEnterpriseDetail = tvPointsEnterpriseDetail;
    this.tvSwitchAccount = tvSwitchAccount;
    this.tvUpgrade = tvUpgrade;
    this.tvUsername = tvUsername;
    this.vPointsDivider = vPointsDivider;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDumateSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and false, so the root is returned unattached and the layout_* attributes
    // of the XML root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDumateSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the inflater returns the new root itself; the parent, when
    // given, only provides layout params.
    View root = inflater.inflate(R.layout.activity_dumate_setting, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException before any view is bound.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDumateSettingBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets every failed lookup exit with a single break, and id already names
    // the child that was not found.
    missingId: {
      // Lookups run in constructor-parameter order and the first absent ID wins: if both tvLogout
      // and tvUpgrade are missing, the exception names only tvLogout.
      id = R.id.itemEnterprise;
      // findChildViewById searches the views below rootView and returns null when none of them
      // carries the ID.
      View itemEnterprise = ViewBindings.findChildViewById(rootView, id);
      if (itemEnterprise == null) {
        break missingId;
      }
      // The enterprise item's subtree is bound as soon as its root is found, before the card
      // lookup that follows.
      ItemDumatePersonalMenuBinding binditemEnterprise = ItemDumatePersonalMenuBinding.bind(itemEnterprise);

      id = R.id.itemEnterpriseCard;
      LinearLayout itemEnterpriseCard = ViewBindings.findChildViewById(rootView, id);
      if (itemEnterpriseCard == null) {
        break missingId;
      }

      id = R.id.itemSubscribe;
      View itemSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (itemSubscribe == null) {
        break missingId;
      }
      // Bound the same way as itemEnterprise, from the view found under R.id.itemSubscribe.
      ItemDumatePersonalMenuBinding binditemSubscribe = ItemDumatePersonalMenuBinding.bind(itemSubscribe);

      id = R.id.itemSubscribeCard;
      LinearLayout itemSubscribeCard = ViewBindings.findChildViewById(rootView, id);
      if (itemSubscribeCard == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      // findChildViewById is generic, so the cast to DuMateAvatarView happens at this assignment;
      // a different view type here throws ClassCastException, not the missing-view exception.
      DuMateAvatarView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      // Field names are camel case but some IDs are snake case, so ivPointsArrow comes from
      // R.id.iv_points_arrow; renaming either side in the XML or here breaks the lookup.
      id = R.id.iv_points_arrow;
      ImageView ivPointsArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivPointsArrow == null) {
        break missingId;
      }

      id = R.id.layoutHeader;
      LinearLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      // The points area uses the snake-case ID layout_points, while layoutHeader and layoutUser
      // around it keep camel-case IDs.
      id = R.id.layout_points;
      LinearLayout layoutPoints = ViewBindings.findChildViewById(rootView, id);
      if (layoutPoints == null) {
        break missingId;
      }

      id = R.id.layout_points_bottom;
      LinearLayout layoutPointsBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutPointsBottom == null) {
        break missingId;
      }

      id = R.id.layout_points_enterprise;
      LinearLayout layoutPointsEnterprise = ViewBindings.findChildViewById(rootView, id);
      if (layoutPointsEnterprise == null) {
        break missingId;
      }

      id = R.id.layout_points_top;
      LinearLayout layoutPointsTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutPointsTop == null) {
        break missingId;
      }

      id = R.id.layoutUser;
      LinearLayout layoutUser = ViewBindings.findChildViewById(rootView, id);
      if (layoutUser == null) {
        break missingId;
      }

      id = R.id.layoutUserInfo;
      LinearLayout layoutUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutUserInfo == null) {
        break missingId;
      }

      // A RecyclerView is expected under this ID; if the XML uses another class, the assignment
      // fails with ClassCastException.
      id = R.id.menuRecyclerView;
      RecyclerView menuRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (menuRecyclerView == null) {
        break missingId;
      }

      id = R.id.pagerGrowthContest;
      ViewPager2 pagerGrowthContest = ViewBindings.findChildViewById(rootView, id);
      if (pagerGrowthContest == null) {
        break missingId;
      }

      id = R.id.titleBar;
      // Typed as RelativeLayout here, while the enterprise consult binding types its titleBar as
      // LinearLayout; each binding must match the element in its own layout.
      RelativeLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tvEnterpriseOrg;
      TextView tvEnterpriseOrg = ViewBindings.findChildViewById(rootView, id);
      if (tvEnterpriseOrg == null) {
        break missingId;
      }

      id = R.id.tvLogout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      // From here on, IDs such as tv_membership and tv_points map to the camel-case fields
      // tvMembership and tvPoints.
      id = R.id.tv_membership;
      TextView tvMembership = ViewBindings.findChildViewById(rootView, id);
      if (tvMembership == null) {
        break missingId;
      }

      id = R.id.tv_membership_desc;
      TextView tvMembershipDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvMembershipDesc == null) {
        break missingId;
      }

      id = R.id.tv_points;
      TextView tvPoints = ViewBindings.findChildViewById(rootView, id);
      if (tvPoints == null) {
        break missingId;
      }

      id = R.id.tv_points_enterprise;
      TextView tvPointsEnterprise = ViewBindings.findChildViewById(rootView, id);
      if (tvPointsEnterprise == null) {
        break missingId;
      }

      id = R.id.tv_points_enterprise_detail;
      TextView tvPointsEnterpriseDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvPointsEnterpriseDetail == null) {
        break missingId;
      }

      id = R.id.tvSwitchAccount;
      TextView tvSwitchAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchAccount == null) {
        break missingId;
      }

      id = R.id.tv_upgrade;
      TextView tvUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgrade == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      id = R.id.v_points_divider;
      // Only a non-null View is required, so this lookup fails only when the ID is absent, never
      // because of the view's class.
      View vPointsDivider = ViewBindings.findChildViewById(rootView, id);
      if (vPointsDivider == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a NestedScrollView; any other root type
      // throws ClassCastException even when every child was found.
      return new ActivityDumateSettingBinding((NestedScrollView) rootView, binditemEnterprise,
          itemEnterpriseCard, binditemSubscribe, itemSubscribeCard, ivAvatar, ivBack,
          ivPointsArrow, layoutHeader, layoutPoints, layoutPointsBottom, layoutPointsEnterprise,
          layoutPointsTop, layoutUser, layoutUserInfo, menuRecyclerView, pagerGrowthContest,
          titleBar, tvEnterpriseOrg, tvLogout, tvMembership, tvMembershipDesc, tvPoints,
          tvPointsEnterprise, tvPointsEnterpriseDetail, tvSwitchAccount, tvUpgrade, tvUsername,
          vPointsDivider);
    }
    // Reached only through a break; getResourceName turns the numeric ID into package:type/name
    // form, so a missing divider gives a message ending in id/v_points_divider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
