/*
 * Static helpers for choosing, marking and locating coupon items, plus adding or removing the
 * single rights info row. Two static fields act as a cache shared by the pick methods and
 * rememberSelected. A pick returns the cached coupon while it is still in the list and the rights
 * flag is unchanged; otherwise it rescans for the largest cutMoney. The selection helpers set
 * isSelected to 1 on exactly the given item, compared by identity, and to 0 on every other item.
 */
package com.baidu.poly.widget.coupon;

import com.baidu.poly.widget.coupon.CouponEntity.CouponItem;
import com.baidu.poly.widget.duvip.DuVipItem;
import com.baidu.poly.widget.duvip.RightInfoView;

import java.util.List;

public class CouponUtils {
    /**
     * The cache is shared by rememberSelected, pickBestCoupon and pickBestFromList.
     * rememberSelected sets only the coupon and leaves bestCouponRightSelected unchanged.
     */
    private static CouponEntity.CouponItem bestCoupon;
    private static boolean bestCouponRightSelected;
    public static void rememberSelected(CouponEntity entity) {
        if (entity != null && entity.couponItemList != null) {
            // If several items are marked selected, the last one in the list is remembered.
            for (CouponItem couponItem : entity.couponItemList) {
                if (couponItem == null) {
                    continue;
                }
                if (couponItem.isSelected == 1) {
                    bestCoupon = couponItem;
                }
            }
        }
    }

    public static CouponEntity.CouponItem pickBestCoupon(CouponEntity couponEntity, boolean rightSelected) {
        // A cache hit needs the same rights flag and needs the list to contain the cached item,
        // where contains compares by equals.
        if (bestCoupon != null && bestCouponRightSelected == rightSelected && couponEntity != null
                && couponEntity.couponItemList != null && couponEntity.couponItemList.contains(bestCoupon)) {
            return bestCoupon;
        }
        // The cache is cleared and the flag recorded before the scan, so a failed pick leaves the
        // cache null.
        bestCoupon = null;
        bestCouponRightSelected = rightSelected;
        if (couponEntity == null || couponEntity.couponItemList == null || couponEntity.couponItemList.size() < 1) {
            return null;
        } else {
            for (CouponItem couponItem : couponEntity.couponItemList) {
                if (couponItem == null) {
                    continue;
                }
                // With rights off, coupons that need rights are skipped.
                if (!rightSelected && couponItem.isRight == 1) {
                    continue;
                }
                if (bestCoupon == null) {
                    bestCoupon = couponItem;
                } else {
                    // The comparison is strict, so ties keep the earlier item; for cutMoney values
                    // 5, 8, 8 the first 8 wins.
                    if (bestCoupon.cutMoney < couponItem.cutMoney) {
                        bestCoupon = couponItem;
                    }
                }
            }
            if (bestCoupon == null) {
                // When nothing qualifies, for example when every item has isRight == 1 and rights
                // are off, the result is the first item only if it is the type -1 "no coupon" row,
                // and null otherwise.
                bestCoupon = couponEntity.couponItemList.get(0) != null && couponEntity.couponItemList.get(0).type == -1 ? couponEntity.couponItemList.get(0) : null;
            }
            return bestCoupon;
        }
    }

    public static void removeRightInfoItem(List<CouponItem> couponItems) {
        CouponItem mVipRightInfoItem = null;
        // Only the first item with rightInfoEntity is removed. If none exists, remove is called
        // with null.
        for (CouponItem couponItem : couponItems) {
            if (couponItem != null && couponItem.rightInfoEntity != null) {
                mVipRightInfoItem = couponItem;
                break;
            }
        }
        couponItems.remove(mVipRightInfoItem);
    }

    /**
     * Works the same way as pickBestCoupon but takes a plain list, and it shares the same cache.
     */
    public static CouponEntity.CouponItem pickBestFromList(List<CouponEntity.CouponItem> couponItems,
                                                           boolean rightSelected) {
        if (bestCoupon != null && bestCouponRightSelected == rightSelected && couponItems != null
                && couponItems.contains(bestCoupon)) {
            return bestCoupon;
        }
        bestCoupon = null;
        bestCouponRightSelected = rightSelected;
        if (couponItems == null || couponItems.size() < 1) {
            return null;
        } else {
            for (CouponItem couponItem : couponItems) {
                if (couponItem == null) {
                    continue;
                }
                if (!rightSelected && couponItem.isRight == 1) {
                    continue;
                }
                if (bestCoupon == null) {
                    bestCoupon = couponItem;
                } else {
                    if (bestCoupon.cutMoney < couponItem.cutMoney) {
                        bestCoupon = couponItem;
                    }
                }
            }
            if (bestCoupon == null) {
                bestCoupon = couponItems.get(0) != null && couponItems.get(0).type == -1 ? couponItems.get(0) : null;
            }
            return bestCoupon;
        }
    }

    /**
     * Items are matched by identity, so passing null or an item not in the list sets every item to
     * 0.
     */
    public static void selectCoupon(CouponEntity couponEntity, CouponItem couponItem) {
        if (couponEntity != null && couponEntity.couponItemList != null) {
            for (CouponItem item : couponEntity.couponItemList) {
                if (item == null) {
                    continue;
                }
                if (item == couponItem) {
                    item.isSelected = 1;
                } else {
                    item.isSelected = 0;
                }
            }
        }
    }

    public static void selectCouponInList(List<CouponItem> couponItemList, CouponItem couponItem) {
        if (couponItemList == null) {
            return;
        }
        for (CouponItem item : couponItemList) {
            if (item == null) {
                continue;
            }
            if (item == couponItem) {
                item.isSelected = 1;
            } else {
                item.isSelected = 0;
            }
        }
    }

    /**
     * Returns the first item with defaultRight == 1, or null.
     */
    public static CouponEntity.CouponItem findDefaultCoupon(CouponEntity couponEntity) {
        if (couponEntity != null && couponEntity.couponItemList != null) {
            for (CouponItem couponItem : couponEntity.couponItemList) {
                if (couponItem != null && couponItem.defaultRight == 1) {
                    return couponItem;
                }
            }
        }
        return null;
    }

    public static CouponEntity.CouponItem findDefaultInList(List<CouponItem> couponItems) {
        if (couponItems == null) {
            return null;
        }
        for (CouponItem couponItem : couponItems) {
            if (couponItem != null && couponItem.defaultRight == 1) {
                return couponItem;
            }
        }
        return null;
    }

    public static void ensureVipItem(List<CouponItem> couponItems, DuVipItem vipItem) {
        // Nothing is added when RightInfoView.checked is set or the list is empty. The size >= 1
        // check keeps index 1 valid, so the rights row is inserted right after the first entry,
        // and only when no rights row exists yet.
        if (vipItem != null && !RightInfoView.checked && couponItems != null && couponItems.size() >= 1) {
            boolean hasVipItem = false;
            for (CouponItem couponItem : couponItems) {
                if (couponItem != null && couponItem.rightInfoEntity != null) {
                    hasVipItem = true;
                    break;
                }
            }
            if (!hasVipItem) {
                couponItems.add(1, CouponItem.buildVipItem(vipItem));
            }
        }
    }
}
