/*
 * Styles a plain TextView as the title bar in its constructor, so any layout that inflates it gets
 * the same colours, size and padding. setTitle only sets the text.
 */
package ng6.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The title bar each screen draws itself: a solid blue bar showing the title given to setTitle.
 */
public class ActionBar extends TextView {

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF1A5E9A);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		setGravity(Gravity.CENTER_VERTICAL);
		// 14 dp converted to pixels for the screen's density.
		int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
	}

	public void setTitle(CharSequence title) {
		setText(title);
	}
}
