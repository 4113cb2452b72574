package com.evvirio.free.utils;

import android.view.View;

/**
 * Makes the row view of an NLevelItem.
 */
public interface NLevelView {

	View getView(NLevelItem item);
}
