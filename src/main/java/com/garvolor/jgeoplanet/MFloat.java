/*
 * Declares a final class with no members that cannot be subclassed.
 */
package com.garvolor.jgeoplanet;

public final class MFloat {
}
