/*
 * Converts a MIDP Image to and from an uncompressed 24-bit BMP byte array. encode reads the
 * image's packed ARGB pixels and hands them to encodePixels, which writes the 54-byte header and
 * then the rows bottom to top as blue, green, red bytes, with each row padded to a multiple of
 * four bytes. decode checks the same header fields, rejecting any layout other than the one
 * encodePixels writes, and rebuilds an opaque image. DataInput/OutputStream are big-endian, so
 * every header number passes through swapInt or swapShort.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class BmpCodec {
    public static byte[] encode(Image image) throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] rgb = new int[(width * height)];
        // The scan length equals width, so row r starts at index width * r in the array.
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        return encodePixels(rgb, width, height);
    }

    private static byte[] encodePixels(int[] rgbData, int width, int height) throws IOException {
        // Pads each row to a multiple of four bytes, e.g. width 5 gives 15 pixel bytes, padding (4
        // - 1) % 4 = 3 and an 18-byte row; a 5x2 image is then 54 + 2 * 18 = 90 bytes.
        int padding = (4 - (width % 4)) % 4;
        int bmpSize = 54 + (height * ((width * 3) + padding));
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bmpSize);
        DataOutputStream out = new DataOutputStream(baos);
        // The two magic bytes are the ASCII letters B and M.
        out.writeByte(66);
        out.writeByte(77);
        out.writeInt(swapInt(bmpSize));
        // Two reserved 16-bit fields, both zero.
        out.writeInt(0);
        // Pixel data starts right after the 14-byte file header and the 40-byte info header.
        out.writeInt(swapInt(54));
        out.writeInt(swapInt(40));
        out.writeInt(swapInt(width));
        out.writeInt(swapInt(height));
        out.writeShort(swapShort((short) 1));
        out.writeShort(swapShort((short) 24));
        // Compression, image size, horizontal and vertical resolution, colours used and important
        // colours, all written as zero.
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        // A positive height means bottom-up storage, so the last image row is written first.
        for (int r = height - 1; r >= 0; r--) {
            for (int c = 0; c < width; c++) {
                int pixel = rgbData[(width * r) + c];
                // Alpha in the top byte is dropped.
                out.writeByte(pixel & 255);
                out.writeByte((pixel >>> 8) & 255);
                out.writeByte((pixel >>> 16) & 255);
            }
            for (int i = 0; i < padding; i++) {
                out.writeByte(0);
            }
        }
        byte[] bmp = baos.toByteArray();
        baos.close();
        // Checks the written length against the size declared in the header.
        if (bmp.length == bmpSize) {
            return bmp;
        }
        throw new RuntimeException("bad math");
    }

    public static Image decode(byte[] bmp) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(bmp);
        DataInputStream in = new DataInputStream(bais);
        if (in.readByte() != 66 || in.readByte() != 77) {
            throw new IllegalArgumentException("Bad magic number");
        }
        // File size and the reserved fields are read but not checked.
        in.readInt();
        in.readInt();
        if (swapInt(in.readInt()) != 54) {
            throw new IllegalArgumentException("Bad starting address");
        }
        if (swapInt(in.readInt()) != 40) {
            throw new IllegalArgumentException("Bad header size");
        }
        int width = swapInt(in.readInt());
        int height = swapInt(in.readInt());
        if (swapShort(in.readShort()) != 1) {
            throw new IllegalArgumentException("number of colour planes != 1");
        } else if (swapShort(in.readShort()) != 24) {
            throw new IllegalArgumentException("bits per pixel != 24");
        } else if (swapInt(in.readInt()) != 0) {
            throw new IllegalArgumentException("compressed bmps not supportes");
        } else {
            // Image size and the two resolution fields are skipped.
            in.readInt();
            in.readInt();
            in.readInt();
            if (swapInt(in.readInt()) != 0) {
                throw new IllegalArgumentException("palettes not supportes");
            }
            in.readInt();
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Bad image dimensions");
            }
            int padding = (4 - (width % 4)) % 4;
            // Computed as a long so a huge declared width cannot overflow before the length check.
            long rowBytes = ((long) width * 3) + padding;
            // Rejects the file before allocating the pixel array when the data after the header is
            // shorter than the rows need.
            if (rowBytes * height > bmp.length - 54) {
                throw new IllegalArgumentException("Image data too short");
            }
            int[] rgbData = new int[(width * height)];
            for (int r = height - 1; r >= 0; r--) {
                for (int c = 0; c < width; c++) {
                    // Pixels are stored as blue, green, red.
                    byte b = in.readByte();
                    // Operands are evaluated left to right, so the first read here is green and
                    // the second red; the masks cut off the sign extension of the byte reads.
                    rgbData[r * width + c] = (in.readByte() << 8) & 65280 | (in.readByte() << 16) & 16711680 | b & 255;
                }
                for (int i = 0; i < padding; i++) {
                    in.readByte();
                }
            }
            return Image.createRGBImage(rgbData, width, height, false);
        }
    }

    // BMP header fields are little-endian; these reverse the byte order.
    private static int swapInt(int v) {
        return ((v & 255) << 24) | (((v >> 8) & 255) << 16) | (((v >> 16) & 255) << 8) | (((v >> 24) & 255) << 0);
    }

    private static short swapShort(short v) {
        // For example 24 (0x0018) becomes 0x1800, which writeShort emits as the bytes 18 00.
        return (short) ((((v << 0) & 255) << 8) | (((v >> 8) & 255) << 0));
    }
}
