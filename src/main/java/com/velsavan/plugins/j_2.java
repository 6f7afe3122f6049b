/*
 * Declares a final class in this package that has no members.
 */
package com.velsavan.plugins;

public final class j_2 {

}
