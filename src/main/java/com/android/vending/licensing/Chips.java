/*
 * Takes a server license response together with its HelloHellow data, then answers whether access
 * is allowed.
 */
package com.android.vending.licensing;

public interface Chips
{
    void processServerResponse(final LicenseResponse response, final HelloHellow data);
    
    boolean allowAccess();

    public enum LicenseResponse
    {
        LICENSED, 
        NOT_LICENSED, 
        RETRY;
    } 
}
