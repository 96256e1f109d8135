/*
 * Turns a string into another form and back; the reverse step throws ValidationException when it
 * cannot restore the input.
 */
package com.android.vending.licensing;

public interface MixerUpper
{
    String obfuscate(String original);
    
    String unobfuscate(String obfuscated) throws ValidationException;
}
