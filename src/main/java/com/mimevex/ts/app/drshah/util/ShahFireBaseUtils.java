/*
 * Declares an empty class with no fields or methods.
 */
package com.mimevex.ts.app.drshah.util;

public class ShahFireBaseUtils {
}
