/*
 * Single-method listener that hands a result code and an optional payload back to the caller.
 */
package com.belvaren.SkeetShooting3D.common;

public interface Callback
{
	public void call(int code, Object data);
}
