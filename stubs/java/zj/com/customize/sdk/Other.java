// Stand-in for the ZJ printer SDK's image helpers (zj.com.customize.sdk.Other), written from the
// calls in MHT5800 and PagSeguro: resize, grey, threshold, and pack as ESC/POS raster rows.
package zj.com.customize.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Other {

    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap toGrayscale(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            // transparent pixels count as white paper
            int g = Color.alpha(c) < 128 ? 255 : (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            px[i] = Color.rgb(g, g, g);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** One byte a pixel of a grey bitmap: 1 for black (darker than mid-grey), 0 for white. */
    public static byte[] thresholdToBWPic(Bitmap grey) {
        int w = grey.getWidth(), h = grey.getHeight();
        int[] px = new int[w * h];
        grey.getPixels(px, 0, w, 0, 0, w, h);
        byte[] bw = new byte[w * h];
        for (int i = 0; i < px.length; i++)
            bw[i] = (byte) (Color.red(px[i]) < 128 ? 1 : 0);
        return bw;
    }

    /**
     * Packs the pixels (rows of width) into one ESC/POS raster command (GS v 0 m) for the whole
     * image; mode is m (0 = normal).
     */
    public static byte[] eachLinePixToCmd(byte[] pixels, int width, int mode) {
        int height = pixels.length / width;
        int widthBytes = (width + 7) / 8;
        byte[] cmd = new byte[8 + widthBytes * height];
        cmd[0] = 0x1D;
        cmd[1] = 0x76;
        cmd[2] = 0x30;
        cmd[3] = (byte) mode;
        cmd[4] = (byte) (widthBytes & 0xFF);
        cmd[5] = (byte) (widthBytes >> 8);
        cmd[6] = (byte) (height & 0xFF);
        cmd[7] = (byte) (height >> 8);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                if (pixels[y * width + x] != 0)
                    cmd[8 + y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
        return cmd;
    }
}
