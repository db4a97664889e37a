/*
 * Abstract class with no members; it can be extended but never instantiated.
 */
package com.lorbelia.core.utility;

public abstract class EmptyBaseB {
}
