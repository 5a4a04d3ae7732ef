/*
 * Holds one profile's fields, optionally tied to a Sighting, and derives display values from them.
 * mergeFrom overlays another profile's non-empty text fields and its photo. Age is kept as a birth
 * year. The photo converts to and from a BMP-then-Base64 string. The display name falls back from
 * displayName to the sighting nickname and then to the handle.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class HooProfile
{
    public boolean photoInSync = true;
	
	public String tagline;
	
	public String photoPath;
	
	public String handle;
	
	public String displayName;
	
	public Sighting sighting;
	
	public int birthYear;
	
	public String gender;
	
	public String tags;
	
	public Image photo;
	
	public boolean inSync = false;	
	
	public HooProfile()
    {
		
	}
	
	public HooProfile(Sighting sighting) {
		this.sighting = sighting;
	}
	
	/**
	 * Empty or null source values never clear existing ones. Handle, gender, birth year, sighting
	 * and the sync flags are not copied.
	 */
	public final void mergeFrom(HooProfile srcProfile)
	{
		if (srcProfile.displayName != null && srcProfile.displayName.length() > 0)
		   displayName = srcProfile.displayName;
		if (srcProfile.tagline != null && srcProfile.tagline.length() > 0)
		   tagline = srcProfile.tagline;
		if (srcProfile.tags != null && srcProfile.tags.length() > 0)
		   tags = srcProfile.tags;
		if (srcProfile.photo != null)
		   photo = srcProfile.photo;
		if (srcProfile.photoPath != null && srcProfile.photoPath.length() > 0)
		   photoPath = srcProfile.photoPath;
	}
		
    public final int getAge()
    {       
    	DateTime now = new DateTime();
    	return now.getYear() - this.birthYear;
    }
    
    /**
     * Stores only the year of now minus the age, so age 30 gives the current year minus 30.
     */
    public final void setAge(int age) {
    	
    	DateTime date = DateTime.now();
    	
    	date = date.addYears(0-age);
    	
    	this.birthYear = date.getYear();
    	
    }
    
    private String formatAge() {
    	
    	DateTime now = new DateTime();
    	if(this.birthYear != 0) {
    		return Integer.toString(now.getYear() - this.birthYear);
    	}
    	
    	return "Unknown";
    }
        
    /**
     * Joins the present parts with ", ": gender "F", a birth year 30 years back and tags "music"
     * give "F, 30, music". With no parts it returns an empty string.
     */
    public final String getSummary()
    {
        String summary = "";

        if (gender != null && gender.length() > 0)
            summary += gender;

        if (this.birthYear != 0)
        {
            if (summary.length() > 0)
                summary += ", ";
            summary += formatAge();
        }

		if (this.tags != null && this.tags.length() > 0)
        {
            if (summary.length() > 0)
                summary += ", ";
            summary += this.tags;
        }

        return summary;	        
    }
    
    public final Image getPhoto() throws Exception
    {
        if (Logger.debugEnabled)
			Logger.log("Hoo.getPhoto() - sex: " + gender);
        if (photo != null)
            return (photo);
        else
            return (BackgroundRenderer.getHooPhoto(gender));
    }
    
    public final String getEncodedPhoto() throws Exception
    {
		if (photo != null)
		{
			byte[] buf = BmpCodec.encode(photo);
			return (Base64.encode(buf));
		}
        else
        {
            // Returns null when there is no photo, and setEncodedPhoto maps null back to no photo.
            return null;
        }
    }
    
    public final void setEncodedPhoto(String photo) throws Exception
    {
        if (Logger.debugEnabled)
            Logger.log("EncodedPhoto length=" + ((photo != null) ? Integer.toString(photo.length()) : "N/A"));

		this.photo = ((photo != null) ? BmpCodec.decode(Base64.decode(photo, 0)) : null);
    }
    
	public final String getDisplayName()
	{
		if (displayName != null && displayName.length() > 0)
			return displayName;
        if (sighting != null && sighting.nickname != null && sighting.nickname.length() > 0)
        	return sighting.nickname;
		// Returns null if the handle is also unset.
		return handle;
	}	
}
