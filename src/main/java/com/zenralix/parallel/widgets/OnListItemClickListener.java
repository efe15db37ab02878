/*
 * A marker interface with no methods.
 */
package com.zenralix.parallel.widgets;

public interface OnListItemClickListener {

}
