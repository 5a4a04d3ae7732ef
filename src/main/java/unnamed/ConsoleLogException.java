package unnamed;

/**
 * Defines an exception type which is thrown when the Console Log encounters
 * a problem.
 */

public class ConsoleLogException extends Exception
{
	public ConsoleLogException(String message)
	{
		super(message);
	}
}
