/*
 * Calls LoadMoreListView.onScroll directly with the first visible row, the visible count and the
 * total, and counts how often the load-more listener fires.
 */
package com.evvirio.free.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreListViewTest {

	private int loads;

	@Test
	public void asksForMoreOnceAtTheEndUntilTheLoadIsComplete() {
		LoadMoreListView list = new LoadMoreListView(RuntimeEnvironment.getApplication());
		list.setOnLoadMoreListener(() -> loads++);

		list.onScroll(list, 0, 5, 20);
		list.onScroll(list, 0, 20, 20);
		assertEquals("not before the end, nor when all rows fit", 0, loads);

		// Rows 15 to 19 of 20 show the last row, so the first call asks for more; the repeated
		// call must not ask again while that load is open.
		list.onScroll(list, 15, 5, 20);
		list.onScroll(list, 15, 5, 20);
		assertEquals(1, loads);

		// Only after onLoadMoreComplete does reaching the end of the longer list, rows 35 to 39 of
		// 40, ask again.
		list.onLoadMoreComplete();
		list.onScroll(list, 35, 5, 40);
		assertEquals(2, loads);
	}
}
