package com.fenvirex.util;

public class MyException extends Exception
{
	/**
	 * The message is only printed in a stack trace, and it is not passed to super, so getMessage()
	 * returns null.
	 */
	public MyException(String msg)
	{
		try
		{
			throw new Exception(msg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
