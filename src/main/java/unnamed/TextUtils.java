/*
 * Text helpers for the canvas UI: fitting a string to a pixel width with trailing dots,
 * word-wrapping text into lines narrower than a Font width, masking a string with asterisks and
 * reading a bundled resource into a String. wrapLines calls wrapText and returns the lines as an
 * array.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextUtils {
    public static String truncateText(String text, Font font, int goalWidth) {
        // Text already narrower than goalWidth is returned unchanged.
        if (font.stringWidth(text) < goalWidth) return text;

        // The width of "..." is reserved, then characters are dropped from the end until the
        // prefix fits. For example, a goal of 60 with "..." 9 wide leaves 51.
        int targetWidth = goalWidth - font.stringWidth("...");
        int truncatedLength = text.length();
        while(font.substringWidth(text, 0, truncatedLength) > targetWidth) {
            truncatedLength--;
        }
        
        return text.substring(0, truncatedLength) + "..";
    }

    /**
     * Each pass of the outer loop takes characters from remaining until a newline or until the
     * line would reach width, adds that line, and restarts after it. A full line breaks after the
     * last space seen when there is one; otherwise the overflowing character starts the next line.
     * Returns the number of lines added, and adds one empty line when the vector is still empty,
     * as for an empty message.
     */
    public static int wrapText(String message, Font font, int width, Vector wrappedMessage) throws IllegalArgumentException {
       
        int numLines = 0;
        String remaining = message;

        // Widths narrower than the character 'm' are rejected.
        if (font.charWidth('m') > width){
            throw new IllegalArgumentException("width is too small");
        }

        int index;
        for (; remaining.length() > 0; remaining = remaining.substring(index)) {
            index = 0;
            int spaceIndex = -1;
            boolean lineFull = false;
            String line = "";

            do {
                char currentChar = remaining.charAt(index);

                // Carriage returns are skipped
                if (currentChar != '\r') {
                    if (currentChar == ' ' || currentChar == '\n') {
                        spaceIndex = index;

                        // Newline means start a new line here
                        if (currentChar == '\n') {
                            lineFull = true;
                            break;
                        }
                    }

                    String lineTrial = line + currentChar;

                    // Reaching the width exactly counts as full, so each line stays strictly
                    // narrower than width.
                    lineFull = font.stringWidth(lineTrial) >= width;
                    if (!lineFull) {
                        line = lineTrial;
                    }
                }

                if (lineFull) {
                    break;
                }

                index ++;
            } while (index < remaining.length());

            // Break the line after the last space or newline seen
            if (lineFull && (spaceIndex != -1) && (index = spaceIndex + 1) < line.length()) {
                line = line.substring(0, index);
            }

            wrappedMessage.addElement(line);
            numLines ++;
        }
        
        if(wrappedMessage.size() == 0){
            wrappedMessage.addElement("");
            numLines++;
        }
         
        return numLines;
    }
    
    public static String[] wrapLines(String message, Font font, int width) {
        Vector v = new Vector();
        wrapText(message, font, width, v);
        String[] lines = new String[v.size()];
        v.copyInto(lines);
        return lines;
    }
    
    /**
     * Generate a string of '*' of the same length as the given string
     */
    public static String mask(String message){
        StringBuffer mask = new StringBuffer(message.length());
        for(int i = 0; i < message.length(); i++){
            mask.append('*');
        }
        
        return mask.toString();
    }
    
    /**
     * Read the specified resource into a string
     */
    public static String readResource(String path) throws IOException {
        InputStream is = null;
        
        // The resource is looked up relative to this class, following Class.getResourceAsStream
        // path rules.
        if ( ( is = new TextUtils().getClass().getResourceAsStream(path)) == null ) {
            throw new IOException("Resource not found '" + path + "'");
        }
        
        // The reader uses the platform's default character encoding and reads one char at a time
        // until the end of the stream.
        InputStreamReader reader = new InputStreamReader(is);
        
        StringBuffer buf = new StringBuffer();
        int ch = 0;
        do {
            ch = reader.read();
            
            if ( ch != -1 ) {
                buf.append( (char)ch);
            }
        } while (ch != -1);
        
        return buf.toString();
    }
}
