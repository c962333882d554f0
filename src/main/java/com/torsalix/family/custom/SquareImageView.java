/*
 * An ImageView that passes its width spec as both dimensions, so the height is measured like the
 * width.
 */
package com.torsalix.family.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	
	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public SquareImageView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: an exact 300 px width spec measures 300 by 300 whatever height was offered.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}
