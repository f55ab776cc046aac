/*
 * Product data holder whose price is kept as text.
 */
package com.lanvelor.fnsdk.core.entity;

public class SsjjFNProduct {

    //价格，如 "6.00"
    public String price;

    @Override
    public String toString() {
        return "SsjjFNProduct{price=" + price + "}";
    }
}
