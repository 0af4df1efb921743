// Stand-in for the Poly cashier SDK's coupon list (com.baidu.poly.widget.coupon.CouponEntity): the fields the coupon
// views read and set.
package com.baidu.poly.widget.coupon;

import com.baidu.poly.widget.duvip.DuVipItem;

import java.util.List;

public class CouponEntity {
    public List<CouponItem> couponItemList;

    public static class CouponItem {
        /** -1 "use no coupon", -100 the membership offer, otherwise a coupon. */
        public int type;
        /** 1 membership, 0 coupon. */
        public int title;
        public String payText;
        public String validInfo;
        public long cutMoney;
        public int isSelected;
        public int isRight;
        public int defaultRight;
        public DuVipItem rightInfoEntity;
        public ConfirmDialogInfo confirmDialog;

        public static CouponItem buildVipItem(DuVipItem vipItem) {
            CouponItem item = new CouponItem();
            item.type = -100;
            item.rightInfoEntity = vipItem;
            return item;
        }
    }

    public static class ConfirmDialogInfo {
        public String title;
        public String content;
        public String exitTxt;
        public String confirmTxt;
    }
}
