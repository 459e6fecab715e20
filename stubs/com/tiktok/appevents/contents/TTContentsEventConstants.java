// Stand-in for the TikTok Business SDK: content event constants; not the real library.
package com.tiktok.appevents.contents;

public class TTContentsEventConstants {
    public enum Currency { USD, EUR, GBP, JPY, KRW, CNY, HKD, TWD, SGD, MYR, IDR, PHP, THB, VND, INR, AUD, CAD, BRL }
}
