package br.com.alvonia.libhcl;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;

public class Utils {
    public static long byteArrayToBcd(
            byte[] bcd)
    {
        return byteArrayToBcd(bcd, 0, bcd.length);
    }

    /**
     * Convert a byte array to a hexa string.
     * @param bcd buffer to convert.
     * @return Hex string.
     */
    public static String byteArrayToHexString(byte[] bcd)
    {
        // Two uppercase hex digits per byte. For example, {0x0A, (byte) 0xFF} gives "0AFF".
        StringBuilder stringBuilder = new StringBuilder();
        for (byte anARRAY_LOCAL : bcd) {
            stringBuilder.append(String.format("%02X", anARRAY_LOCAL));
        }
        return stringBuilder.toString();
    }

    /**
     * Big-endian. For example, {0x01, 0x02} gives 258. More than 4 bytes overflows the int and
     * wraps.
     */
    public static int byteArrayToInt(byte[] b)
    {
        int aux = 0;
        for (byte aB : b) {
            aux *= 256;
            aux += (aB & 0xFF);
        }
        return aux;
    }

    /**
     * Convert a hex digit char to its value.
     * @param c Char to convert.
     * @return the digit value, or -1 if not a hex digit.
     */
    public static byte charToByte(char c) {
        // Only uppercase hex digits are found here, which is why callers uppercase their input
        // first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static String getPathFromIntentDataPath(final String path){
        /*
        Altera o caminho recebido do Intent:
            Altera document -> storage
            Altera primary -> /self/primary
            Altera : -> /

            original: /document/primary:pasta/arquivo.sh
            destino: /storage/self/primary/pasta/arquivo.sh
        */
        StringBuilder stringBuilder = new StringBuilder(path);

        // Rewrites "/document/primary:dir/file" into the "/storage/self/primary/dir/file" form.
        // Each step replaces only the first match.
        if (path.contains("document")){
            int index = path.indexOf("document"); //gives the index of document

            System.out.println("document index: " + index);
            stringBuilder.delete(index, index+8);   //apaga document
            stringBuilder.insert(index, "storage");
            System.out.println("path alteracao 1: " + stringBuilder.toString());
        }
        if (path.contains("primary")){  //inclui self/ antes do primary
            int index = path.indexOf("primary");
            stringBuilder.insert(index - 1, "self/");
            System.out.println("path alteracao 2: " + stringBuilder.toString());
        }
        if (path.contains(":")){    //troca : por /
            int index = stringBuilder.indexOf(":");
            stringBuilder.deleteCharAt(index);
            stringBuilder.insert(index, "/");
            System.out.println("path alteracao 3: " + stringBuilder.toString());
        }
        return stringBuilder.toString();
    }

    /**
     * Método responsável por converter uma sequencia de caracteres hex em um array de bytes
     *
     * @param hex String to convert.
     * @return Converted byte array.
     * @throws IndexOutOfBoundsException
     */

    public static byte[] hexStringToByteArray(String hex) throws IndexOutOfBoundsException {
        if (hex == null) {
            return null;
        }

        if (hex.equals("")) {
            return new byte[0];
        }

        // Uppercased first because charToByte finds only uppercase digits.
        hex = hex.toUpperCase();
        // Two characters make one byte. For example, "1A2B" gives {0x1A, 0x2B}, and an odd
        // trailing character is ignored.
        byte[] ret = new byte[hex.length() / 2];
        char[] ach = hex.toCharArray();

        for (int i = 0; i < ret.length; i++) {
            ret[i] = (byte) ((charToByte(ach[2 * i]) << 4)
                    | charToByte(ach[2 * i + 1]));
        }
        return ret;
    }

    /**
     * Little-endian. For example, 0x01020304 gives {0x04, 0x03, 0x02, 0x01}; compare
     * intToByteArray.
     */
    public static byte[] int2Bytes(int ntSend)
    {
        byte returnByte[] = new byte[4];

        returnByte[3] = (byte) ((ntSend >> 24) & 0xFF);
        returnByte[2] = (byte) ((ntSend >> 16) & 0xFF);
        returnByte[1] = (byte) ((ntSend >> 8) & 0xFF);
        returnByte[0] = (byte) (ntSend & 0xFF);

        return returnByte;

    }

    /**
     * Transforma um inteiro em array de bytes.
     *
     * @param val Inteiro a ser transformado em array de bytes.
     * @return O array de bytes.
     */
    public static byte[] intToByteArray(int val) {

        // Big-endian, as ByteBuffer uses by default. For example, 0x01020304 gives {0x01, 0x02,
        // 0x03, 0x04}.
        return ByteBuffer.allocate(4).putInt(val).array();

    }

    public static byte[] read(File file, final int maxBuffer){
        // Files larger than maxBuffer yield null instead of a truncated buffer.
        if (file.length() > maxBuffer) return null; //check if size is bigger than buffer size

        byte buffer[] = new byte[(int)file.length()];
        try(FileInputStream is = new FileInputStream(file)) {
            int bytes = is.read(buffer);
            // An empty file reads -1 and returns null, not an empty array.
            if (bytes == -1) return null;   //end of file
        }catch (Exception e){
            return null;
        }
        return buffer;
    }

    /**
     * Packed BCD with two decimal digits per byte. For example, {0x12, 0x34} gives 1234; a long
     * holds up to 18 digits.
     */
    public static long byteArrayToBcd(
            byte[] bcd,
            int startIndex,
            int length)
    {
        long aux = 0;
        for (int a = startIndex; a < (startIndex + length); a++)
        {
            aux = (aux * 100)
                    + (10 * ((bcd[a] & 0xF0) >> 4)) + (bcd[a] & 0x0F);
        }
        return aux;
    }

    /**
     * Convert a byte array to a Hex string
     * @param bcd byte array
     * @param length number of bytes to convert.
     * @return Hex string
     */
    public static String byteArrayToHexString(byte[] bcd, int length)
    {
        return byteArrayToHexString(bcd, 0, length);
    }

    /**
     * Convert a byte array to a Hex string
     * @param bcd byte array
     * @param startIndex first byte to convert.
     * @param length number of bytes to convert.
     * @return Hex string
     */
    public static String byteArrayToHexString (
            byte[] bcd,
            int startIndex,
            int length)
    {
        StringBuilder stringBuilder = new StringBuilder();
        for (int a = startIndex; a < (startIndex + length); a++)
        {
            stringBuilder.append(String.format("%02X", bcd[a]));
        }
        return stringBuilder.toString();
    }
}
