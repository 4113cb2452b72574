package com.evvirio.free.utils;

import android.view.View;

/**
 * An entry of an NLevelAdapter list: shown when every item above it is expanded.
 */
public class NLevelItem {

	private Object wrappedObject;
	private NLevelItem parent;
	private NLevelView nLevelView;
	private boolean expanded;

	public NLevelItem(Object wrappedObject, NLevelItem parent, NLevelView nLevelView) {
		this.wrappedObject = wrappedObject;
		this.parent = parent;
		this.nLevelView = nLevelView;
	}

	public Object getWrappedObject() {
		return wrappedObject;
	}

	public NLevelItem getParent() {
		return parent;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void toggle() {
		expanded = !expanded;
	}

	public View getView() {
		return nLevelView.getView(this);
	}
}
