package com.android.vending.licensing;

/**
 * The data that comes with a licence server's response (Chips.processServerResponse).
 */
public class HelloHellow {
}
