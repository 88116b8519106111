/*
 * Checked exception carrying only a message, so throwers must declare or catch it.
 */
package com.talnoro.use.mapping;

public class ColumnFormatException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ColumnFormatException(String message)
	{
		super(message);
	}
}
