/*
 * Shows a league table of hunters as a list under a banner, one row per hunter with an icon, a
 * name and a count. The league data sits in static fields shared by every instance. Each new
 * screen either shows that cache, if it was loaded less than a minute ago, or starts a background
 * thread that fetches the "total" table, stores it and fills the rows of the screen that started
 * it. The static loadTask is non-null while a fetch runs: it blocks a second concurrent fetch and
 * chooses the empty-list text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HooHunterScreen extends RichList
{

	static private final SoftkeyCommand backButton = new SoftkeyCommand( "Back" , 1 );

	static private final SoftkeyCommand fireButton = new SoftkeyCommand( "Fire!" );
	static private final CommandMenu buttons = new CommandMenu( new SoftkeyCommand[] {fireButton} );


	private HoobertBanner banner;

	// cached league table:
	static private Vector cachedHunters       = null;
	static         private long lastLoadTime      = 0L;
	static    private Runnable loadTask          = null;




	public final String getEmptyText()
	{
		// A non-null loadTask means a fetch thread is still running. Otherwise an empty list means
		// the fetch failed or returned no entries.
		return( loadTask != null ? "Loading..." : "Not Available" );
	}


	/**
	 * Reads the static cache, so the caller must have set it first. In the loader thread, any
	 * exception from here is caught and logged by run().
	 */
	private void addHunterRows()
	{
		// one row per cached hunter:
		for ( int i = 0 ; i < cachedHunters.size()   ; i++ )
		{
			LeagueEntry entry = (LeagueEntry)cachedHunters.elementAt(i);

			// Each row gets as many cells as the table has columns, and bindRow fills indices 0 to
			// 2.
			ListItem row = new ListItem( RichList.getColumns(this).size() );

			HooHunterScreen.bindRow( row , entry );

			super.addItem( row );
		}

	}


	/**
	 * Column order is icon, name, count. The row stores itself as its own data.
	 */
	private static final void bindRow( ListItem row , LeagueEntry entry )
	{
		// data formatted according to the table's Columns:
		row.cells[0].image = BackgroundRenderer.loadImage( "icons/white" );
		row.cells[1].text  = entry.getName();
		row.cells[2].text  = Integer.toString( entry.count );
		row.data           = row;
	}


	public HooHunterScreen() // exceptions end in a fatal alert
	{

		try
		{

			banner = new HoobertBanner();

			super.addSpacer( 1 , 10 );

			super.addSpacer( 1 , 0  );
			super.addSpacer( 3 , 30 );

			super.setLeftLabel( backButton );

			super.setRightLabel( buttons );


			// trigger data download (if not already downloading/downloaded recently):
			if ( (cachedHunters == null) || ((DateTime.currentMillis()-lastLoadTime) >= 60000L /* a minute */ ) )
			{
				// If a fetch is already running, this screen gets no rows. The running task fills
				// only the screen that started it.
				if ( loadTask == null )
				{
					loadTask = new Runnable()
					{
						public void run()
						{
							try
							{
								HooHunterScreen.setCachedHunters( QualazaApi.getLeagueTable( "total" ) );
								// HooHunterScreen.this is the screen that started the task, even
								// if another screen is now on display.
								HooHunterScreen.refreshHunters( HooHunterScreen.this );
							}
							catch ( Exception e )
							{
								if ( Logger.debugEnabled ) Logger.logException( "HooHunterScreen" , "LoadHuntersLeagueTask" , e );
							}
							finally
							{
								// Runs on failure too, so loadTask is always cleared. A cache that
								// is still null is fetched again by the next screen, with no
								// one-minute wait.
								HooHunterScreen.setLastLoadTime( DateTime.currentMillis() );
								HooHunterScreen.setLoadTask( null );
							}
						}
					};

					ThreadRunner.startThread( loadTask , "LoadHuntersLeagueTask" );
				} // end of if
			}
			else
			{
				// cached data is recent enough: show it
				this.addHunterRows();
			}

		}
		catch ( Exception e )
		{
			Application.showFatalError( "HooHunterScreen.<init>()" , e );
		}

	}


	public final void onCommand( SoftkeyCommand command )
	{
		if ( command == backButton )
		{
			Application.show( new HoosHereScreen() );
		}
	}


	/**
	 * Left opens the messages screen and right is swallowed. Every other action goes to the list's
	 * default handling, such as scrolling.
	 */
	public final synchronized void onGameAction( int action , boolean isFiring )
	{
		
		switch ( action )
		{
			case Canvas.LEFT: // open messages screen
			{
				
				Application.showWithTransition( new MessagesScreen() , 2 );
				return;
			}
			
			case Canvas.RIGHT: // ignored
			{
				return;
			}

			default:
			{
				super.onGameAction( action , isFiring );
				return;
			}
		
	  }

	}


	/**
	 * The header height is whatever the banner reports after drawing its title.
	 */
	public final int headerHeight( Graphics g , int width , int height )
	{
		// any area above the row list:
		return( banner.drawBanner( g , width , "HooHunters League" , null ) );
	}


	public final GlowZone getBackdrop( int width , int height )
	{
		return( banner.getGlowZone() );
	}



	/**
	 * Called from the loader thread's finally block.
	 */
	public static void setLastLoadTime( long lastLoadTime )
	 { HooHunterScreen.lastLoadTime = lastLoadTime; }


	public static void setLoadTask( Runnable loadTask )
	 { HooHunterScreen.loadTask = loadTask; }


	public static void setCachedHunters( Vector newData )
	 { HooHunterScreen.cachedHunters = newData; }


	public static void refreshHunters( HooHunterScreen screen )
	{
		// new feed, create UI
		screen.addHunterRows();
	}



} // end of HooHunterScreen
