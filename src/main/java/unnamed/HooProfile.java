package unnamed;

import javax.microedition.lcdui.Image;

public final class HooProfile
{
    public boolean visible = true;
	
	public String tagline;
	
	public String status;
	
	public String handle;
	
	public String displayName;
	
	public Sighting account;
	
	public int birthYear;
	
	public String gender;
	
	public String location;
	
	public Image photo;
	
	public boolean blocked = false;	
	
	public HooProfile()
    {
		
	}
	
	public HooProfile(Sighting sighting) {
		account = sighting;
	}
	
	public final void mergeFrom(HooProfile srcProfile)
	{
		if (srcProfile.displayName != null && srcProfile.displayName.length() > 0)
		   displayName = srcProfile.displayName;
		if (srcProfile.tagline != null && srcProfile.tagline.length() > 0)
		   tagline = srcProfile.tagline;
		if (srcProfile.location != null && srcProfile.location.length() > 0)
		   location = srcProfile.location;
		if (srcProfile.photo != null)
		   photo = srcProfile.photo;
		if (srcProfile.status != null && srcProfile.status.length() > 0)
		   status = srcProfile.status;
	}
		
    public final int getAge()
    {       
    	DateTime now = new DateTime();
    	return now.getYear() - this.birthYear;
    }
    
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

		if (this.location != null && this.location.length() > 0)
        {
            if (summary.length() > 0)
                summary += ", ";
            summary += this.location;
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
			byte[] buf = BmpCodec.encode((Image)photo);
			return (Base64.encode(buf));
		}
        else
        {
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
        if (account != null && account.nickname != null && account.nickname.length() > 0)
        	return account.nickname;
		return handle;
	}	
}
