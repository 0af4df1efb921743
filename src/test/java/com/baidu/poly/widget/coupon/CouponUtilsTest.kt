/*
 * Checks CouponUtils' selection helpers on small lists built by coupon(), which sets only cutMoney
 * and isRight. The cases cover a null first entry, the rights flag passed as the second argument,
 * and defaultRight for the default lookup.
 */
package com.baidu.poly.widget.coupon

import com.baidu.poly.widget.coupon.CouponEntity.CouponItem
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** Picking the best coupon from a list, with and without the membership rights. */
class CouponUtilsTest {

    private fun coupon(cutMoney: Long, isRight: Int = 0) = CouponItem().apply {
        this.cutMoney = cutMoney
        this.isRight = isRight
    }

    @Test
    fun aListWithANullFirstEntryAndNothingToPickGivesNoCoupon() {
        // The only non-null coupon has isRight 1 and rights are off, so nothing is picked, and the
        // null at index 0 must not throw.
        assertNull(CouponUtils.pickBestFromList(mutableListOf(null, coupon(5, isRight = 1)), false))
    }

    @Test
    fun anEntityWithANullFirstEntryAndNothingToPickGivesNoCoupon() {
        val entity = CouponEntity().apply { couponItemList = mutableListOf(null, coupon(5, isRight = 1)) }
        assertNull(CouponUtils.pickBestCoupon(entity, false))
    }

    @Test
    fun aNullEntryIsPassedOverWhenLookingForTheDefaultCoupon() {
        // Only this coupon has defaultRight 1, and both lookups must skip the leading null to
        // return it.
        val default = coupon(5).apply { defaultRight = 1 }
        val items = mutableListOf(null, default)
        assertSame(default, CouponUtils.findDefaultCoupon(CouponEntity().apply { couponItemList = items }))
        assertSame(default, CouponUtils.findDefaultInList(items))
    }

    @Test
    fun theBestCouponFollowsTheRightsFlagAndANewList() {
        val right = coupon(5, isRight = 1)
        val plain = coupon(3)
        val items = mutableListOf(right, plain)
        // With rights on, the isRight coupon worth 5 is picked. With rights off, the plain coupon
        // worth 3 is picked.
        assertSame(right, CouponUtils.pickBestFromList(items, true))
        assertSame(plain, CouponUtils.pickBestFromList(items, false))
        val other = coupon(7)
        // A new entity with its own list must give its own coupon, not the pick from the earlier
        // list.
        assertSame(other, CouponUtils.pickBestCoupon(CouponEntity().apply { couponItemList = mutableListOf(other) }, false))
    }
}
