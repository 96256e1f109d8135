package com.android.vending.licensing;

/**
 * Thrown by MixerUpper.unobfuscate when a value fails its check.
 */
@SuppressWarnings("serial")
public class ValidationException extends Exception {
}
