/*
 * Only afterTextChanged acts: longer text is cut with the cursor kept in place, and shorter text
 * updates the counter, e.g. "3/10".
 */
package com.dalmelia.utils;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Keeps an EditText at most maxLen characters long (the rest of a longer input is cut off) and, when
 * a counter is given, shows "length/maxLen" in it.
 */
public class MaxLengthWatcher implements TextWatcher {

	private int maxLen;
	private EditText editText;
	private TextView counter;

	public MaxLengthWatcher(int maxLen, EditText editText, TextView counter) {
		this.maxLen = maxLen;
		this.editText = editText;
		this.counter = counter;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxLen) {
			int selEnd = Selection.getSelectionEnd(s);
			// If this watcher is attached to editText, setText calls it again with the cut text,
			// and that nested call updates the counter; hence the return below.
			editText.setText(s.subSequence(0, maxLen));
			Editable text = editText.getText();
			// Example: pasting up to 14 characters with a limit of 10 puts the cursor at min(14,
			// 10) = 10.
			Selection.setSelection(text, Math.min(selEnd, text.length()));
			return;
		}
		if (counter != null) {
			counter.setText(s.length() + "/" + maxLen);
		}
	}
}
