package com.fenvirex.util;

public class MyException extends Exception
{
	/**
	 * The message is printed in a stack trace and passed to super, so getMessage()
	 * returns it.
	 */
	public MyException(String msg)
	{
		super(msg);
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
