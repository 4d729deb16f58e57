/*
 * Holds no members and no behavior of its own.
 */
package com.lanvotia.xxmz;

public final class EmptyHolder {
}
