package com.evvirio.free.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that shows long text cut short with "more", and the whole text with "less", on tap.
 */
public class ExpandableTextView extends TextView {

	private static final int TRIM_LENGTH = 150;
	private static final String MORE = "... more";
	private static final String LESS = " less";

	private CharSequence originalText;
	private boolean expanded;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expanded = !expanded;
				ExpandableTextView.super.setText(getDisplayableText(), BufferType.NORMAL);
			}
		});
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		originalText = text;
		expanded = false;
		super.setText(getDisplayableText(), type);
	}

	private CharSequence getDisplayableText() {
		if (originalText == null || originalText.length() <= TRIM_LENGTH) {
			return originalText;
		}
		if (expanded) {
			return originalText + LESS;
		}
		return originalText.subSequence(0, TRIM_LENGTH) + MORE;
	}
}
