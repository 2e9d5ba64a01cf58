/*
 * Carries how many credits remain on a coupon.
 */
package com.fennenor.app.model;

public class Coupon {

    private int remaining_credits;

    public int getRemainingCredits() {
        return remaining_credits;
    }
}
