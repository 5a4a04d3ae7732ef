package unnamed;

/**
 * Communicates with the server on background requests and handles updates.
 */
public final class ServerCommsTask implements Runnable
{

	// singleton:
	private static ServerCommsTask instance = null;

	// communications flags
	private boolean stopRequested = false;
	private boolean running = false;

	// time of the last server exchange
	private long lastSyncTime = (DateTime.currentMillis() - 1 * 60 * 1000L + 2*1000L);


	// starts synchronisation:
	public static synchronized void start()
	{
		// start new SyncHoos background task
		instance = new ServerCommsTask();
		ThreadRunner.startThread( instance , "SyncHoosTask" );

	}

	public static synchronized void stop()
	{
		// request graceful stopping of task:
		if ( instance != null )
		{
			instance.stopRequested = true;
			instance = null;
		}
	}


	public static synchronized boolean isRunning()
	{
		return( instance != null ? instance.running : false );
	}


	public final void run()
	{

		if ( Logger.debugEnabled ) Logger.logTagged( "ServerCommsTask" , "run()" );

		// repeat processing until stopped
		while ( ! this.stopRequested )
		{
			this.running = true; // until sync completed only


			try
			{

				// push profile updates:
				if ( hasPendingUpload() )
				{
					QualazaApi.SyncResult r = QualazaApi.sendProfile( Settings.profile );

					Settings.profile.inSync = true;
					Settings.profile.photoInSync = true;

					Settings.saveUserProfile();

					processResult( r );

					this.lastSyncTime = DateTime.currentMillis();
				}

				// push messages, dropping each one once sent:
				ChatMessage msg;
				while ( (msg=MessageManager.fetchNextMessage())!=null )
				{
					QualazaApi.SyncResult result = QualazaApi.sendMessage( msg );

					// remove from local queue
					MessageManager.dequeueMessage( msg );

					processResult( result );

					this.lastSyncTime = DateTime.currentMillis();
				}

				// push recorded sightings in batches:

				SightingBatch batch;
				int maxSightingsPerPost = (HandsetProbe.maxPostSize / 300 );
				while ( (batch=SightingQueue.nextBatch(maxSightingsPerPost) ) != null )
				{
					QualazaApi.SyncResult batchResult = QualazaApi.sendSightings( batch.sightings );

					SightingQueue.remove( batch.from , batch.to , batch.sightings.size() );

					processResult( batchResult );

					this.lastSyncTime = DateTime.currentMillis();
				}


				// poll for incoming updates:

				int pollRate = ( MessageManager.isChatActive() ? 10 : 60 );

				if ( Logger.debugEnabled ) Logger.log( "dt: "+(DateTime.currentMillis()-this.lastSyncTime)+", pollDelay:"+pollRate );

				if ( (DateTime.currentMillis() - this.lastSyncTime) > pollRate*1000L )
				{
					QualazaApi.SyncResult pollResult = QualazaApi.pollServer();

					processResult( pollResult );

					this.lastSyncTime = DateTime.currentMillis();
				}

			}
			catch ( Exception e )
			{
				// process but not shut down
				if ( Logger.debugEnabled ) Logger.logException( "ServerCommsTask" , "run" , e );
			}
			finally
			{
				// not running now, until next sync attempt
				this.running = false;
			}


			// idle:

			for ( int i = 0 ; i < getPollIntervalSeconds() ; i++ )
			{
				// sleep a sec: wake on stop request or pending work
				StringUtil.sleep( 1000L );

				if ( this.stopRequested )
				{
					break;
				}

				if ( MessageManager.hasPendingMessages() ||
					 MessageManager.isChatActive() ||
					 hasPendingUpload()
					 ||
					 ((DateTime.currentMillis()-this.lastSyncTime) > 1*60*1000L)
					)
				{
					break;
				}
			}
		}
	}


	/**
	 * Returns the interval in seconds between polls to the server.
	 */
   	private final static int getPollIntervalSeconds()
   	{
		if ( Application.isIdleLongerThan( 60L ) )
		{
			return( 60 );
		}

		return( 10 );
   	}

	private final static boolean hasPendingUpload()
	{
		return(	Settings.profile.displayName != null && Settings.profile.displayName.length() > 0
				&& !Settings.profile.inSync );
	}


	private final static void processResult( QualazaApi.SyncResult r )
		throws Exception
	{
		// message content sync:
		MessageManager.processNewMessages( r.messages );

		// sighting sync:
		SightingManager.updateAll( r.sightings , r.profiles , true );
	}


}
