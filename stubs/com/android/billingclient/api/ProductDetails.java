// Stand-in for Google Play Billing: a store product; not the real library.
package com.android.billingclient.api;

public class ProductDetails {
    final String productId, price, currency;

    ProductDetails(String productId, String price, String currency) {
        this.productId = productId;
        this.price = price;
        this.currency = currency;
    }

    @Override public String toString() {
        return "ProductDetails{productId=" + productId + ", price=" + price + ", currency=" + currency + "}";
    }
}
