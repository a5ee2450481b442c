// Stand-in for the licensing library's Obfuscator, which scrambles the policy's stored answers.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
