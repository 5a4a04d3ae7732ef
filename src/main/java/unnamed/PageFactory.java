/*
 * Builds a new screen from a page name, matched case-insensitively against a fixed set of names.
 * Any other name throws.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public final class PageFactory
{
	public static Displayable create(NamedValue page) throws Exception
	{
		if (page.value.equalsIgnoreCase("HoosHereScreen"))
			return (new HoosHereScreen());
		else if (page.value.equalsIgnoreCase("AdoptedHoosScreen"))
			return (new AdoptedHoosScreen());
		else if (page.value.equalsIgnoreCase("HooHunterScreen"))
			return (new HooHunterScreen());
		else if (page.value.equalsIgnoreCase("MessagesScreen"))
			return (new MessagesScreen());
		else if (page.value.equalsIgnoreCase("SplashScreen"))
			return (new SplashScreen(false));

		throw new Exception("PageFactory.Create: Unknown page '" + page.value + "'");
	}
}
