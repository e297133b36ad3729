/*
 * Declares an empty interface with no methods.
 */
package com.dorteza.learnchinese;

public interface PhraseMarker {
}
