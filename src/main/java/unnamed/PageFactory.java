package unnamed;

import javax.microedition.lcdui.Displayable;

public final class PageFactory
{
	public static Displayable create(NamedValue xmlParams) throws Exception
	{
		if (xmlParams.value.equalsIgnoreCase("HoosHereScreen"))
			return (new HoosHereScreen());
		else if (xmlParams.value.equalsIgnoreCase("AdoptedHoosScreen"))
			return (new AdoptedHoosScreen());
		else if (xmlParams.value.equalsIgnoreCase("HooHunterScreen"))
			return (new HooHunterScreen());
		else if (xmlParams.value.equalsIgnoreCase("MessagesScreen"))
			return (new MessagesScreen());
		else if (xmlParams.value.equalsIgnoreCase("SplashScreen"))
			return (new SplashScreen(false));

		throw new Exception("PageFactory.Create: Unknown page '" + xmlParams.value + "'");
	}
}
