/*
 * Builds the XML bodies this client sends to the service's process endpoint and parses the sync
 * replies it gets back. sendProfile, sendSightings and sendMessage each write one element kind (p,
 * s, m) into a StringBuffer through appendAttribute, which XML-escapes each value and feeds it to
 * a Digester. postRequest wraps any body in a msgs envelope carrying the user's handle, a
 * timestamp and a u element with the last-seen message time. It passes a header digest to
 * WebRequest.send and hands a successful reply to parseSyncResponse, which turns the p, s and m
 * children into a SyncResult. getLeagueTable is a separate GET that returns LeagueEntry objects.
 * Every public method logs failures when debugging and rethrows them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class QualazaApi
{
  //----------------------------------------------------------------------

  public static final class SyncResult
  {
    /**
     * parseSyncResponse builds each array. An array is empty, not null, when the reply has no
     * elements of that kind.
     */
    public HooProfile[] profiles;
    public Sighting[] sightings;
    public ChatMessage[] messages;
  }

  //----------------------------------------------------------------------

  /**
   * Send our updated profile to the server.
   */
  public static SyncResult sendProfile(HooProfile profile) throws Exception
  {
    try
    {
      if (Logger.debugEnabled)
      {
        Logger.logTagged("BluehooWebApi2", "sendProfile()");
      }

      //
      // Build the request text.
      //

      StringBuffer request = new StringBuffer();
      // d receives every attribute value written below, and the photo text, in the order they
      // appear in the request.
      Digester d = new Digester();

      // Open message
      request.append("<p ");

      // Required profile attributes.
      appendAttribute(request, "h", profile.handle, d, true);
      // Required attributes are written even when their value is empty, so the handle and name
      // always appear.
      appendAttribute(request, "n", profile.getDisplayName(), d, true);

      // Optional profile attributes, sent only when set.
      if (profile.birthYear != 0)
      {
        // The age attribute is skipped only when birthYear is 0. Settings.load defaults birthYear
        // to 1066, so a loaded profile sends an age unless 0 was stored.
        appendAttribute(request, "a", Integer.toString(profile.getAge()), d, false);
      }
      appendAttribute(request, "g", profile.gender, d, false);
      appendAttribute(request, "t", profile.tags, d, false);
      appendAttribute(request, "c", profile.tagline, d, false);

      // Embed photo if we have one and it's not yet synced
      if ((profile.photo == null) || profile.photoInSync)
      {
        // With no photo, or one already synced, the p element is self-closing.
        request.append("/>");
      }
      else
      {
        // Close opening tag of <p>
        request.append(">");

        // Embed photo in child <photo> tag, base64-encoded
        byte[] photoData = BmpCodec.encode(profile.photo);
        // The photo is encoded to BMP bytes and then to Base64. Base64 characters need no XML
        // escaping, so the text is fed to the digester and appended as it is.
        String photo = Base64.encode(photoData);
        request.append("<photo>" + d.feed(photo) + "</photo>");

        // Close out the <p>
        request.append("</p>");
      }

      // postRequest adds the envelope, sends the request and parses the reply, so a profile upload
      // also returns any pending profiles, sightings and messages.
      return postRequest(request.toString(), d);
    }
    catch (Exception e)
    {
      if (Logger.debugEnabled)
      {
        Logger.logException("BluehooWebApi2", "SyncHoos", e);
      }

      // The exception is rethrown after logging, so the caller still sees the failure.
      throw e;
    }
  }

  //----------------------------------------------------------------------

  /**
   * Send our own sightings to the server.
   */
  public static SyncResult sendSightings(Vector sightings) throws Exception
  {
    try
    {
      if (Logger.debugEnabled)
      {
        Logger.logTagged("BluehooWebApi2", "sendSightings()");
      }

      //
      // Build the request text.
      //

      StringBuffer request = new StringBuffer();
      Digester d = new Digester();
      // Each sighting becomes one self-closing s element. An empty vector leaves the body empty,
      // so the request then carries only the envelope, just as pollServer does.
      Enumeration i = sightings.elements();

      while (i.hasMoreElements())
      {
        Sighting st = (Sighting)i.nextElement();
        request.append("<s ");
        appendAttribute(request, "h", st.info.handle, d, true);
        appendAttribute(request, "w", st.seenAt.toIsoString(), d, true);
        appendAttribute(request, "l", st.location, d, true);
        appendAttribute(request, "n", st.nickname, d, false);
        appendAttribute(request, "c", st.cellId, d, false);
        // deviceClass is always written, because Integer.toString never returns empty text; a
        // class of 0 is sent as d="0".
        appendAttribute(request, "d", Integer.toString(st.deviceClass), d, false);
        request.append("/>");
      }

      return postRequest(request.toString(), d);
    }
    catch (Exception e)
    {
      if (Logger.debugEnabled)
      {
        Logger.logException("BluehooWebApi2", "sendSightings", e);
      }

      throw e;
    }
  }

  //----------------------------------------------------------------------

  /**
   * Send a private message to another hoo.
   */
  public static SyncResult sendMessage(ChatMessage message) throws Exception
  {
    try
    {
      if (Logger.debugEnabled)
      {
        Logger.logTagged("BluehooWebApi2", "sendMessage()");
      }

      //
      // Build the request text.
      //

      StringBuffer request = new StringBuffer();
      Digester d = new Digester();

      // Message
      request.append("<m ");
      // All four message attributes are required, so empty text still produces t="".
      appendAttribute(request, "i", message.messageId.toString(), d, true);
      appendAttribute(request, "h", message.getRecipientChat().handle, d, true);
      appendAttribute(request, "t", message.text, d, true);
      appendAttribute(request, "w", message.timestamp.toIsoString(), d, true);
      request.append("/>");

      return postRequest(request.toString(), d);
    }
    catch (Exception e)
    {
      if (Logger.debugEnabled)
      {
        Logger.logException("BluehooWebApi2", "sendMessage", e);
      }

      throw e;
    }
  }

  //----------------------------------------------------------------------

  public static Vector getLeagueTable(String dateCode) throws Exception
  {
    try
    {
      if (Logger.debugEnabled)
      {
        Logger.logTagged("BluehooWebApi2", "getLeagueTable()");
      }

      // dateCode is appended to the path without any encoding.
      String url = "http://api.sightings.example/service.svc/v1/table/" + dateCode;
      WebRequest.HttpResult result = WebRequest.send(url, "GET", "application/x-www-form-urlencoded", null, null);

      if (result.success)
      {
        XmlParser xp = new XmlParser();
        XmlNode root = xp.parse(result.body);
        if (Logger.debugEnabled)
        {
          Logger.log(root.toString());
        }

        // Standings
        XmlNode table = root.getChildNode("table", true);
        Vector entries = new Vector();
        // getChildList can return null. The null check turns a table with no pos children into an
        // empty result vector.
        Vector positions = table.getChildList("pos", false);
        if (positions != null)
        {
          for (int i = 0; i < positions.size(); i++)
          {
            XmlNode p = (XmlNode)positions.elementAt(i);
            LeagueEntry s = new LeagueEntry();
            s.handle = p.getAttribute("e");
            s.count = p.getAttributeInt("v", 0);
            String n = p.getAttribute("n");
            // A HooProfile is attached only when the entry carries an n attribute. Entries without
            // one get no profile here.
            if (n != null)
            {
              s.profile = new HooProfile();
              s.profile.handle = s.handle;
              s.profile.displayName = n;
              s.profile.photoPath = p.getAttribute("p");
            }
            entries.addElement(s);
          }
        }

        return entries;
      }
      else
      {
        // A failed HTTP result becomes an exception carrying the status code and response body.
        throw new Exception("LeagueTable call failed[" + result.code + "]-" + result.body);
      }
    }
    catch (Exception e)
    {
      if (Logger.debugEnabled)
      {
        Logger.logException("BluehooWebApi2", "getLeagueTable", e);
      }

      throw e;
    }
  }

  //----------------------------------------------------------------------

  /**
   * Send an empty request to fetch pending updates from the server.
   */
  public static SyncResult pollServer() throws Exception
  {
    try
    {
      if (Logger.debugEnabled)
      {
        Logger.logTagged("BluehooWebApi2", "pollServer()");
      }

      // An empty body still produces the envelope and the u element, which is enough to fetch
      // updates.
      return postRequest("", new Digester());
    }
    catch (Exception e)
    {
      if (Logger.debugEnabled)
      {
        Logger.logException("BluehooWebApi2", "pollServer", e);
      }

      throw e;
    }
  }

  //----------------------------------------------------------------------

  private static void appendAttribute(StringBuffer buf, String name, String value, Digester d, boolean required)
  {
    // Optional values that StringUtil.isEmpty reports as empty are omitted entirely. The value is
    // escaped before feeding, so the digest covers the text exactly as sent. For example, name h
    // with value abc appends h="abc" followed by a space, ready for the next attribute or the
    // closing tag.
    if (required || !StringUtil.isEmpty(value))
    {
      buf.append(name);
      buf.append("=\"");
      buf.append(d.feed(XmlEscape.escape(value)));
      buf.append("\" ");
    }
  }

  //----------------------------------------------------------------------

  private static SyncResult postRequest(String body, Digester d) throws Exception
  {
    if (Logger.debugEnabled)
    {
      Logger.log("sendMessage()");
    }

    //
    // Build the request text.
    //

    StringBuffer request = new StringBuffer();
    // headerDigest is fed the handle first and then the timestamp. Its digest() result goes to
    // WebRequest.send, so changing this feed order changes that value.
    Digester headerDigest = new Digester();
    headerDigest.feed(Settings.profile.handle);

    // The same timestamp string is both fed to the digest and written into the dt attribute,
    // because feed returns the text it was given.
    request.append("<msgs id=\"" + Settings.profile.handle + "\" dt=\"" + headerDigest.feed(DateTime.now().toIsoString()) + "\">");

    // Body
    request.append(body);

    // Message updates
    request.append("<u w=\"" + d.feed(MessageManager.getLastSeen().toIsoString()) + "\" />");

    // Close
    request.append("</msgs>");

    // Send
    WebRequest.HttpResult result = WebRequest.send("http://api.sightings.example/service.svc/v1/process", "POST", "text/xml", headerDigest.digest(), request.toString());
    if (result.success)
    {
      return parseSyncResponse(result);
    }
    else
    {
      // Any unsuccessful result is thrown with the status code and body, so callers never receive
      // a partial SyncResult.
      throw new Exception("WebService call failed[" + result.code + "]-" + result.body);
    }
  }

  //----------------------------------------------------------------------

  private static SyncResult parseSyncResponse(WebRequest.HttpResult result) throws Exception
  {
    XmlParser xp = new XmlParser();
    XmlNode root = xp.parse(result.body);
    if (Logger.debugEnabled)
    {
      Logger.log(root.toString());
    }

    // Extract version number
    XmlNode msgs = root.getChildNode("msgs", true);
    // The server's v attribute on msgs is handed to VersionInfo on every successful sync.
    VersionInfo.setVersion(msgs.getAttribute("v"));

    // Profiles
    Vector profiles = new Vector();
    Vector xmlProfiles = msgs.getChildList("p", false);

    if (xmlProfiles != null)
    {
      for (int i = 0; i < xmlProfiles.size(); i++)
      {
        XmlNode p = (XmlNode)xmlProfiles.elementAt(i);
        HooProfile pr = new HooProfile();

        pr.handle = p.getAttribute("h");
        pr.displayName = p.getAttribute("n");
        pr.photoPath = p.getAttribute("p");
        pr.tags = p.getAttribute("t");
        pr.tagline = p.getAttribute("m");

        // Profiles received from the server are marked as in sync.
        pr.inSync = true;

        if (Logger.debugEnabled)
        {
          Logger.log("Profile {id:" + pr.handle + ",name:" + pr.displayName + ",tags:" + pr.tags + "}");
        }

        profiles.addElement(pr);
      }
    }

    // Sightings
    Vector sightings = new Vector();
    Vector xmlSightings = msgs.getChildList("s", false);
    if (xmlSightings != null)
    {
      for (int i = 0; i < xmlSightings.size(); i++)
      {
        XmlNode p = (XmlNode)xmlSightings.elementAt(i);
        Sighting s = new Sighting();
        s.info.handle = p.getAttribute("h");
        s.info.displayName = p.getAttribute("n");
        s.deviceClass = p.getAttributeInt("d", 0);
        s.location = p.getAttribute("l");
        // Sighting and message times are parsed with one fixed pattern; a w value in any other
        // shape depends on DateParser's handling.
        s.seenAt = DateParser.parseDate(p.getAttribute("w"), "yyyy-MM-ddTHH:mm:ss");
        s.comment = p.getAttribute("b");

        if (Logger.debugEnabled)
        {
          Logger.log("Sighting {id:" + s.info.handle + ",name:" + s.info.displayName + "}");
        }

        sightings.addElement(s);
      }
    }

    // Messages
    Vector messages = new Vector();
    Vector xmlMessages = msgs.getChildList("m", false);
    if (xmlMessages != null)
    {
      for (int i = 0; i < xmlMessages.size(); i++)
      {
        XmlNode p = (XmlNode)xmlMessages.elementAt(i);
        ChatMessage s = new ChatMessage(1);
        s.messageId = p.getAttributeUuid("i");
        s.chat.handle = p.getAttribute("f");
        s.chat.displayName = p.getAttribute("n");
        s.timestamp = DateParser.parseDate(p.getAttribute("w"), "yyyy-MM-ddTHH:mm:ss");
        s.text = p.getAttribute("t");
        messages.addElement(s);
      }
    }

    // The vectors are copied into exactly sized arrays, so the lengths equal the element counts
    // found.
    SyncResult syncResult = new SyncResult();
    syncResult.messages = new ChatMessage[messages.size()];
    messages.copyInto(syncResult.messages);
    syncResult.sightings = new Sighting[sightings.size()];
    sightings.copyInto(syncResult.sightings);
    syncResult.profiles = new HooProfile[profiles.size()];
    profiles.copyInto(syncResult.profiles);
    return syncResult;
  }

  //----------------------------------------------------------------------
}
