package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Class that shows an editable text control on one-key-per-letter phones.
 */
public class TextBoxControl extends TextBlock
{

	public String text ="";
	public int cursorPos = 0;
	public int maxLength;
	public int flags;
	public int caseMode = 1;
	public boolean readOnly = false;
	public boolean numericOnly = false;
	public boolean clearOnFocus = false;
	public boolean firstKeyPending = false;
	public boolean keyHeld = false;


	// edit-related fields:

	public boolean cursorVisible = false;
	public int lastKeyTick = 0;
	public int currentTick = 0;
	public int cycleStartTick = 0;
	public char suggestedChar = 0;
	public char suggestedNext = 0;





	public TextBoxControl( String label , int maxLength , int flags )
	{
		super( label , true );

		this.maxLength = maxLength;
		this.flags     = flags;

		this.readOnly    = ((flags & TextField.UNEDITABLE) != 0);

		this.numericOnly = ((flags & 3) != 0);

		this.caseMode = ( (flags & TextField.INITIAL_CAPS_WORD) != 0 ? 1 : 2 );
	}


	public final void setText( String text , boolean clearOnFocus )
	{
		this.text = (text != null ? text : "");
		this.cursorPos = this.text.length();

		this.clearOnFocus = clearOnFocus;
		this.firstKeyPending = clearOnFocus /*immediately: since focused*/;

		this.onTextChanged();
		this.fireEvent( text );
	}


	/**
	 * Returns the text displayed in this box.
	 */
	public final String getText()
	{
		// always the "user" text
		if ( this.suggestedChar != 0 )
			this.acceptSuggestedChar( this.suggestedChar );

		return( this.text );
	}


	/**
	 * Returns the text actually displayed in this control, including a suggested character not yet accepted.
	 */
	public final String getDisplayText()
	{
		if ( this.suggestedChar == 0 )
			return( this.text );

		String before = this.text.substring( 0 , this.cursorPos );
		String after  = this.text.substring(     this.cursorPos );

		return( before + this.suggestedChar + after );
	}



	public void drawBox( Graphics g , int boxX , int boxY , int boxW , int boxH , boolean hasFocus , boolean hasCaret )
	{

		try{

		super.drawBox( g , boxX , boxY , boxW , boxH, hasFocus , this.readOnly );


		// text display, with cursor position

		String text;
		text = this.text;

		// mask passwords:
		if ( (this.flags & TextField.PASSWORD) != 0 )
			text = TextUtils.mask( text );


		String before;
		String after;

		// before ^ after
		before = text.substring( 0 , this.cursorPos );

		if ( this.suggestedChar != 0 )
		{
			before = before + this.suggestedChar;
		}

		int w = plainFont.stringWidth( before );

		after = text.substring( this.cursorPos );


		final int leftMargin = 4;
		final int boxInnerW = boxW - 2 - 8;

		ClipState oldClip = ImageUtil.saveClip( g );
		g.clipRect( boxX+1,boxY+1,boxW-1,boxH-1 );

		int oldTX = g.getTranslateX();

		// scroll the text left so the cursor stays visible:
		if ( w>boxInnerW )
		{
			int offsetX = (boxInnerW - w);

			g.translate( offsetX , 0 );

			if ( Logger.debugEnabled ) Logger.log( "offset="+offsetX );
		}

		int textX = boxX + 1 + leftMargin;
		int textY = boxY + 1 + 4       ;

		g.setFont( plainFont );

		if ( ! this.readOnly && (hasFocus ) )
		{
			if ( this.firstKeyPending )
			{
				// mark as selected:
				g.setColor( 0xfcc999 );
				g.fillRect( textX , textY ,  plainFont.stringWidth(text),  boxH-2*4 );
			}

			g.setColor( 0x000000 );
			g.drawString( before + after , textX,textY , Graphics.TOP|Graphics.LEFT );


			if ( this.cursorVisible )
			{
				g.setColor( 0x8d6831 );
				g.drawLine( textX + w , textY , textX + w , textY + (boxH - 10) );
			}

		}
		else
		{
			g.setColor( 0x000000 );
			g.drawString( text , textX,textY , Graphics.TOP|Graphics.LEFT );
		}

		g.translate( oldTX-g.getTranslateX() , 0 );

		ImageUtil.restoreClip( g , oldClip );

		}catch ( Exception e ){ if ( Logger.debugEnabled ) Logger.logException( "TextBoxControl" , "drawValueBox" , e ); }

	}



	/**
	 * Called on every tick: accepts a suggested character after a delay, or blinks the cursor.
	 */
	public final void onTick( int currentTick )
	{
		this.currentTick = currentTick;

		if ( this.suggestedChar != 0 )
		{
			// ticks since the character cycle started:
			int dt = (this.currentTick-this.cycleStartTick);

			if ( !this.keyHeld && (dt > 8) )
			{
				this.acceptSuggestedChar( this.suggestedChar );
				return;
			}

			// held long enough: take the key's digit
			if ( (this.suggestedNext != 0) && (dt > 11) )
			{
				this.acceptSuggestedChar( this.suggestedNext );
				return;
			}

			// cursor stays hidden while cycling:
			this.markEdited( false );
		}
		else
		{
			// no recent key: blink the cursor
			if ( (this.currentTick-this.lastKeyTick) <= 6 )
				return;

			this.markEdited( !(this.cursorVisible) );
		}
	}


	/**
	 * Returns true if the key maps to characters.
	 */
	public boolean consumeKey( int keyCode , boolean isRepeat )
	{
		try{

		this.keyHeld = true;

		char[] chars;

		if ( (chars=HandsetProbe.handsetProfile.getCharacters(keyCode,this.numericOnly)) != null )
		{
			if ( !isRepeat )
			{
				this.cycleCharacter( chars );
			}

			return( true ); // consumed
		}


		this.markEdited( true );

		}catch ( Exception e ) { if ( Logger.debugEnabled ) Logger.logException( "TextBoxControl" , "onKeyPressed" , e ); }

		return( false );
	}



	public final void onKeyUp()
	{
		this.keyHeld = false;
	}


	public void handleKey( int key , boolean isDown )
	{
		try{

		switch ( key )
		{

			case Canvas.LEFT:
			{
				this.firstKeyPending = false;

				if ( this.cursorPos > 0 )
				{
					if ( this.suggestedChar != 0 )
					{
						this.acceptSuggestedChar( this.suggestedChar );
					}

					this.cursorPos--;
				}

				this.markEdited( true );

				this.onCaretMoved();

				return;
			}

			case Canvas.RIGHT:
			{
				this.firstKeyPending = false;

				if ( this.cursorPos < this.text.length() )
				{
					if ( this.suggestedChar != 0 )
					{
						this.acceptSuggestedChar( this.suggestedChar );
					}

					this.cursorPos++;
				}

				this.markEdited( true );

				this.onCaretMoved();

				return;
			}

		}

		}catch ( Exception e ) { if ( Logger.debugEnabled ) Logger.logException( "TextBoxControl" , "onGameAction" , e ); }
	}


	public final void onFocus()
	{
		this.firstKeyPending = this.clearOnFocus;
	}




	/**
	 * Drops the suggested character, or else deletes the character before the cursor.
	 */
	public void backspace()
	{
		try{

		if ( this.suggestedChar != 0 )
		{
			this.suggestedChar = 0;

			this.suggestedNext = 0;
		}
		else
		{
			if ( this.cursorPos > 0 )
			{
				String before = this.text.substring( 0 , this.cursorPos - 1 );
				String after  = this.text.substring(     this.cursorPos );

				this.text      = before + after;
				this.cursorPos--;
			}
			//else at the start already
		}

		this.markEdited( true );

		this.onTextChanged();

		}catch ( Exception e ) { if ( Logger.debugEnabled ) Logger.logException( "TextBoxControl" , "backspace" , e ); }
	}


	/**
	 * Any reacts needed to change in the field's regular contents.
	 */
	public void onTextChanged()
	{
		// no-op/virtual impl.
	}


	/**
	 * Any reacts needed to change in the cursor position only.
	 */
	public void onCaretMoved()
	{
		// no-op/virtual impl.
	}


	/**
	 * @param chars - characters mapped to the pressed key
	 */
	private void cycleCharacter( char[] chars )
	{
		try{

		if ( this.firstKeyPending )
		{
			this.firstKeyPending = false;

			this.text = ""; // replaced by the new input
			this.cursorPos = 0;
		}



		// control keys:
		if ( (chars.length == 1) && HandsetProfile.isControlChar(chars[0]) )
		{

				// switch case mode:
				if ( chars[0] == '\u0001' )
				{
					this.caseMode = (this.caseMode==3?2:3);

					if ( this.suggestedChar != 0 )
					{
						// re-apply the case to the suggested char:
						this.setSuggestion( this.suggestedChar , this.suggestedNext );

						return;
					}
				}
				else if ( chars[0] == '\u0003' )
				{
					this.backspace();
				}

				return;
		}



		// same key again: cycle to the next character of the key
		if ( this.suggestedChar != 0 )
		{
			for ( int i = 0 ; i < chars.length ; i++ )
			if ( chars[i] == Character.toLowerCase( this.suggestedChar ) )
			{
				this.setSuggestion( chars[ (i+1)%chars.length ] , chars[ chars.length-1 ] );

				return;
			}

			// another key: accept the previous character
			this.acceptSuggestedChar( this.suggestedChar );
		}

		this.setSuggestion( chars[0] , chars[ chars.length-1 ] );

		// single-character keys are accepted immediately:
		if ( chars.length == 1 )
		{
			this.acceptSuggestedChar( this.suggestedChar );
			return;
		}

		}catch ( Exception e ) { if ( Logger.debugEnabled ) Logger.logException( "TextBoxControl" , "CycleCharacter" , e ); }
	}



	public final void setSuggestion( char c , char n )
	{
		if ( this.maxLength == 0 || this.text.length() < this.maxLength )
		{

			switch ( this.caseMode )
			{
				case 1: c = ( this.text.substring( 0 , this.cursorPos ).length() == 0
								||
								this.text.substring( 0 , this.cursorPos ).endsWith( " " )
								?  Character.toUpperCase( c )
								:  Character.toLowerCase( c )
							);
				break;

				case 3: c =   Character.toUpperCase( c ); break;
				default: c =   Character.toLowerCase( c ); break;
			}

			this.suggestedChar      = c; // main/first one for the char
			this.suggestedNext  = (Character.isDigit(n) ? n : 0);

			this.cycleStartTick = this.currentTick;

			this.markEdited( false ); // hide the cursor while cycling
		}
		else
		{
			this.suggestedChar = 0;
			this.suggestedNext = 0;
		}

		this.onTextChanged();
	}


	public final void acceptSuggestedChar( char c )
	{
		try{

		if ( c == 0 ) return; // nothing to accept

		String before = this.text.substring( 0 , this.cursorPos     );
		String after  = this.text.substring(     this.cursorPos     );

		this.text = before + c + after;

		// all effects:
		this.suggestedChar = 0;  // commited to the current text!
		this.suggestedNext = 0;  // commited to the current text!
		this.cursorPos++; // continue editing 'the next character'
		this.markEdited( true );

		this.onTextChanged();

		}catch ( Exception e ){ if ( Logger.debugEnabled ) Logger.logException( "TextBoxControl" , "acceptSuggestedChar" , e ); }
	}


	private void markEdited( boolean blink )
	{
		this.lastKeyTick = this.currentTick;

		this.cursorVisible = blink;

		this.requestRepaint();
	}



}
