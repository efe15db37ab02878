/*
 * A class with no fields or methods.
 */
package com.zenralix.parallel.widgets;

public class ReboundInterpolator {

}
