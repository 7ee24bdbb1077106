/*
 * Double-typed RangeSeekBar that can be created from code or XML; every constructor chains to the
 * base constructor with the fixed values 0.0 and 1.0 plus the given context, attributes and style.
 */
package com.fennomex.tools.view;

import android.content.Context;
import android.util.AttributeSet;

public class RangeSeekBarDouble extends RangeSeekBar<Double>
{

	public RangeSeekBarDouble(Context context)
	{
		this(context, null);
	}
	
	public RangeSeekBarDouble(Context context, AttributeSet attributeSet)
	{
		this(context, attributeSet, 0);
	}

	public RangeSeekBarDouble(Context context, AttributeSet attributeSet, int defStyle)
	{
		super(0.0, 1.0, context, attributeSet, defStyle);
	}
}
