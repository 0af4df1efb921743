/*
 * Adds no members of its own and inherits all behavior from CropRect unchanged.
 */
package app.helper;

import ie.CropRect;

public class NetworkHelper extends CropRect {
}
