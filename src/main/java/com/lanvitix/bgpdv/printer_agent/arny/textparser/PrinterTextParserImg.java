package com.lanvitix.bgpdv.printer_agent.arny.textparser;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lanvitix.bgpdv.printer_agent.arny.EscPosPrinter;
import com.lanvitix.bgpdv.printer_agent.arny.EscPosPrinterCommands;
import com.lanvitix.bgpdv.printer_agent.arny.EscPosPrinterSize;
import com.lanvitix.bgpdv.printer_agent.arny.exceptions.EscPosEncodingException;

/**
 * Image element for the text parser. Its length is measured in printer character columns, not
 * bytes.
 */
public class PrinterTextParserImg implements IPrinterTextParserElement {
    private byte[] image;
    private int length;

    /**
     * This method converts the specified drawable into a hexadecimal representation of said bitmap image.
     *
     * @param printerSize Printer paper size
     * @param drawable    Drawable to convert
     * @return Hexadecimal string, or an empty string if the drawable is not a bitmap drawable
     */
    public static String bitmapToHexadecimalString(EscPosPrinterSize printerSize, Drawable drawable) {
        if (drawable instanceof BitmapDrawable)
            return bitmapToHexadecimalString(printerSize, (BitmapDrawable) drawable);
        return "";
    }

    /**
     * This method converts the specified bitmap drawable into a hexadecimal representation of said bitmap image.
     *
     * @param printerSize    Printer paper size
     * @param bitmapDrawable Bitmap drawable to convert
     * @return Hexadecimal string
     */
    public static String bitmapToHexadecimalString(EscPosPrinterSize printerSize, BitmapDrawable bitmapDrawable) {
        return bitmapToHexadecimalString(printerSize, bitmapDrawable.getBitmap());
    }

    /**
     * This method converts the specified bitmap into a hexadecimal representation of said bitmap image.
     *
     * @param printerSize Printer paper size
     * @param bitmap      Bitmap to convert
     * @return Hexadecimal string
     */
    public static String bitmapToHexadecimalString(EscPosPrinterSize printerSize, Bitmap bitmap) {
        return bytesToHexadecimalString(printerSize.bitmapToBytes(bitmap));
    }

    /**
     * This method converts the specified byte array into hexadecimal characters.
     *
     * @param bytes Byte array to convert
     * @return Resulting string
     */
    public static String bytesToHexadecimalString(byte[] bytes) {
        StringBuilder hexadecimal = new StringBuilder();
        String hex;
        for (byte aByte : bytes) {
            // Masking keeps negative bytes positive, so -1 becomes "ff" rather than "ffffffff".
            hex = Integer.toHexString(aByte & 0xFF);
            // The value is padded to two digits, so 0x0A becomes "0a". hexadecimalStringToBytes
            // depends on exactly two characters per byte.
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            hexadecimal.append(hex);
        }
        return hexadecimal.toString();
    }

    /**
     * This method converts the specified string hexadecimal data into an array of bytes.
     *
     * @param text String to convert
     * @return Bytes
     * @throws NumberFormatException Contains data that is not hexadecimal
     */
    public static byte[] hexadecimalStringToBytes(String text) throws NumberFormatException {
        // With odd-length text the last character is ignored. An empty string gives an empty
        // array.
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // "ff" parses to 255, and the byte cast turns it into -1.
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * This constructor interprets the specified value as a hex string to be translated into a raw image.
     *
     * @param textParserColumn The column on which the interpreted element takes place
     * @param align            The alignment (L=Left ; C=Center ; R=Right)
     * @param rawData          The image as a hex string
     */
    public PrinterTextParserImg(PrinterTextParserColumn textParserColumn, String align, String rawData) {
        this(textParserColumn, align, hexadecimalStringToBytes(rawData));
    }

    /**
     * This constructor interprets the specified value as a raw image.
     *
     * @param textParserColumn The column on which the interpreted element takes place
     * @param align            The alignment (L=Left ; C=Center ; R=Right)
     * @param rawData          The image as raw bytes
     */
    public PrinterTextParserImg(PrinterTextParserColumn textParserColumn, String align, byte[] rawData) {
        // rawData must start with an 8-byte header, followed by height rows of width bytes each.
        // Width is counted in bytes of 8 pixels.
        EscPosPrinter printer = textParserColumn.getLine().getTextParser().getPrinter();
        // Bytes 4 and 5 are width, 6 and 7 are height
        int width = (rawData[4] & 0xFF) + (rawData[5] & 0xFF) * 256,
                height = (rawData[6] & 0xFF) + (rawData[7] & 0xFF) * 256, // /8 => byte width.
                margin = (int) Math.floor((printer.getPrinterWidthPx() - (width * 8)) / 8f);
        switch (align) {
            case "C":
                // Centering splits the free space in half, so 24 becomes 12. An odd margin rounds
                // up, so 7 becomes 4.
                margin = Math.round(margin / 2f);
                break;
            case "R":
                break;
            // "L" and any unrecognised value print flush left. A null align throws
            // NullPointerException from the string switch.
            default:
                margin = 0;
        }
        if (margin > 0) {
            // New Image width
            int newImageWidth = width + margin;
            // The rebuilt image is wider by margin bytes on every row. Each row is copied at the
            // new stride and shifted right by margin, which leaves the left bytes as
            // initImageCommand set them.
            byte[] newRawData = EscPosPrinterCommands.initImageCommand(newImageWidth, height);
            for (int y = 0; y < height; y++) {
                System.arraycopy(rawData, 8 + width * y, newRawData, 8 + newImageWidth * y + margin, width);
            }
            rawData = newRawData;
        }

        // Example: 48 bytes * 8 = 384 px at 12 px per character gives 32 columns. The value is
        // rounded up, so a partly used column still counts.
        this.length = (int) Math.ceil((width * 8f) / printer.getPrinterCharSizeWidthPx());
        this.image = rawData;
    }

    @Override
    public int length() throws EscPosEncodingException {
        return this.length;
    }

    @Override
    public PrinterTextParserImg print(EscPosPrinterCommands printerDevice) {
        printerDevice.printImage(this.image);
        return this;
    }
}
