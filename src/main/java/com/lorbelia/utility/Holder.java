/*
 * Mutable box for a single value that can be read and replaced after construction; the no-argument
 * constructor starts it at null.
 */
package com.lorbelia.utility;

public class Holder<T>
{
	private T value;
	
	/* Construction */
	
	public Holder()
	{
		setValue(null);
	}
	
	public Holder(T aInitialValue)
	{
		setValue(aInitialValue);
	}
	
	/* Properties */
	
	public T getValue() { return value; }
	public void setValue(T aValue) { value = aValue; }
}
