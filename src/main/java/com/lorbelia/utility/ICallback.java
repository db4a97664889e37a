/*
 * Callback interface that receives one value of type T.
 */
package com.lorbelia.utility;

public interface ICallback<T>
{
	public void call(T value);
}
