/*
 * Adds no members of its own and inherits all behavior from OffsetDelta unchanged.
 */
package app.helper;

import ie.OffsetDelta;

public class CacheHelper extends OffsetDelta {
}
