/*
 * Lists saved places. Each row shows an activity icon based on the entry's timestamp and the
 * entry's text, and keeps its SavedEntry as row data. Delete asks for confirmation; the confirm
 * callback removes the selected entry from PlaceStore and then from the list. Back closes the
 * modal. The banner object supplies both the header drawing and the backdrop glow.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PlacesScreen extends RichList
{
	private static final SoftkeyCommand backCommand = new SoftkeyCommand("Back", 1);
	private static final SoftkeyCommand deleteCommand = new SoftkeyCommand("Delete");		
	private static final CommandMenu commandSet = new CommandMenu(new SoftkeyCommand[] { deleteCommand });
	private HoobertBanner header = null;

	public PlacesScreen()
	{
		try
		{
			header = new HoobertBanner();
			super.setLeftLabel(backCommand);
			super.setRightLabel(commandSet);
			
			Vector vector = PlaceStore.getAllPlaces();
			// Two spacers are placed at the top, before any entries.
			super.addSpacer(1, 20);
			super.addSpacer(1, 0);
						
			for (Enumeration e = vector.elements(); e.hasMoreElements();)
			{
				SavedEntry data = (SavedEntry)e.nextElement();
				
				// Cell count follows the list's columns: cell 0 takes the icon and cell 1 the
				// text.
				ListItem item = new ListItem(RichList.getColumns(this).size());
				item.cells[0].image = BackgroundRenderer.getActivityIcon(data.timestamp, 4320, 20160);
				item.cells[1].text = data.text;
				item.data = data;
				super.addItem(item);
			}
		}
		
		catch (Exception e)
		{
			Application.showFatalError("PlacesScreen.<init>()", e);
		}
	}

	public final void onCommand(SoftkeyCommand command)
	{ 
		try
		{	
			if (command == deleteCommand)
			{
				SavedEntry data = (SavedEntry)super.getSelectedItem().data;
				
				// Show modal
				AlertDialog.confirm("Confirm", "Are you sure you want to delete '" 
						+ data.text + "'", 2, new AlertCallback()
				{
					public final void onConfirm()
					{
						// Deletion runs from this callback, so it happens after the dialog is
						// confirmed, not when Delete is chosen.
						PlacesScreen.performDelete(PlacesScreen.this);
					}
				}, this);
			}
			
			else if (command == backCommand)
			{
				
				Application.hideModal(-1);
			}
		}
		catch (Exception e) { Application.showFatalError("PlacesScreen.commandAction()", e); }
	}	
	
	private void deleteSelectedItem()
	{
		try
		{
			ListItem item = super.getSelectedItem();
			// Removes the entry from storage before removing the row, so a failed store delete
			// leaves the row on screen; failures are logged only when debugging.
			PlaceStore.deletePlace((SavedEntry)item.data);
			
			super.removeItem(item);	
		}
		
		catch (Exception e) { if (Logger.debugEnabled) Logger.logException("PlacesScreen", "deleteSelectedItem()", e); }
	}	
	
	public final int headerHeight(Graphics g, int width, int height)
	{
		return header.drawBanner(g, width, "Settings", "update settings");
	}	
		
	public final GlowZone getBackdrop(int width, int height)
	{
		return header.getGlowZone();
	}		

	/**
	 * Static entry used by the confirm callback to reach the private delete.
	 */
	public static void performDelete(PlacesScreen screen)
	{
		screen.deleteSelectedItem();
	}
	
	
}
