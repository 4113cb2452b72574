/*
 * Interface through which a parent screen passes the current search text to a child fragment.
 */
package com.evvirio.free.delegates;

public interface FragmentSearchListner {

	void selectedFragment(String value);
}
