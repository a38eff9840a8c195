/*
 * Holds a result value, exception, error code (default 0) and success flag (default true).
 */
package com.zalretec;

public class EDTResult
{
	public Object resultValue;
	public Exception ex;
	public int errCode = 0;
	public boolean res = true;
}
