/*
 * Single-method generic callback that hands a value of type T to its implementer.
 */
package com.zenlelor.msa;

public interface MsaCallback<T> {
    public void execAsync(T loadedResource);
}
