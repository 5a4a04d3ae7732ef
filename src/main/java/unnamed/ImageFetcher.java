/*
 * Downloads an image from the sightings web service and returns it as an LCDUI Image, or null if
 * anything goes wrong. fetchImage appends the given path to the service root, POSTs a dummy form
 * variable, reads the whole response body with StringUtil.readAll, and decodes it. The platform
 * decoder is tried first, with BmpCodec as the fallback. Any exception is logged when debugging is
 * on and becomes a null return. The finally block closes whichever streams and connection are
 * still open.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.lcdui.Image;

public final class ImageFetcher
{
    public static Image fetchImage(String stringUrl)
    {
        InputStream s = null;
        HttpConnection c = null;
        OutputStream os = null;
        try
        {
            if (Logger.debugEnabled)
            {
                Logger.log("FetchImage(http://api.sightings.example/service.svc/v1/" + stringUrl + ")");
            }

            // The third argument of Connector.open asks the connection to raise timeout
            // exceptions, so a stalled server ends in the catch block and a null return.
            c = (HttpConnection)Connector.open("http://api.sightings.example/service.svc/v1/" + stringUrl, Connector.READ_WRITE, true);
            if (c == null)
            {
                throw new IOException("Failed to open " + stringUrl);
            }

            // Set some headers
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", "");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Only Sony Ericsson handsets get an explicit Connection: close header; other handsets
            // keep the default.
            if (HandsetProbe.isSonyEricsson)
            {
                c.setRequestProperty("Connection", "close");
            }

            // POST a dummy form variable
            os = c.openOutputStream();
            // The output stream is closed before getResponseCode, which completes the POST.
            // Setting os to null stops the finally block from closing it a second time.
            os.write("postvariable=dummy\r\n".getBytes("UTF-8"));
            os.close();
            os = null;

            // The status code is only logged and never tested. The body is read and decoded
            // whatever the code is.
            int rc = c.getResponseCode();

            if (Logger.debugEnabled)
            {
                Logger.log("ResponseCode: HTTP_" + Integer.toString(rc));
            }

            if (Logger.debugEnabled)
            {
                Logger.log("Response length = " + c.getLength());
            }

            byte[] imageData = null;

            s = c.openInputStream();

            imageData = StringUtil.readAll(s);

            if (Logger.debugEnabled)
            {
                Logger.log("image bytes = " + imageData.length);
            }

            Image image;

            try
            {
                if (Logger.debugEnabled)
                {
                    Logger.log("try Java");
                }

                // Image.createImage throws IllegalArgumentException for data it cannot decode.
                // That case alone falls through to the BMP decoder; BmpCodec failures reach the
                // outer catch.
                image = Image.createImage(imageData, 0, imageData.length);
            }
            catch (IllegalArgumentException ex)
            {
                if (Logger.debugEnabled)
                {
                    Logger.log("try BMP");
                }

                image = BmpCodec.decode(imageData);
            }

            return image;
        }
        catch (Exception e)
        {
            if (Logger.debugEnabled)
            {
                Logger.logException("ImageRequest", "DoRequest", e);
            }

            // Callers must treat null as a failed download, whether the failure was network, HTTP
            // or decoding.
            return null;
        }
        finally
        {
            // Resources are released in the reverse order of opening, and close failures are
            // ignored.
            try
            {
                if (os != null) { os.close(); os = null; }
                if (s != null) { s.close(); s = null; }
                if (c != null) { c.close(); c = null; }
            }
            catch (IOException e)
            {
            }
        }
    }
}
