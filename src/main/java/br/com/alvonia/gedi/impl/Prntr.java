package br.com.alvonia.gedi.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import br.com.alvonia.gedi.PRNTR;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Alignment;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_BarCodeType;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Status;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_BarCodeConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_StringConfig;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
* <b><i>Initial context</i></b><br>
*
* All data related to their behavior is under the responsibility of the manufacturer and / or the engineer of the specific application, in connection with 
* the characteristics of the final product and / or its operating system. This implementation may use content from the Android SDK. 
* For more details <link>https://developer.android.com/studio/index.html</link>
*
* @ingroup api
*
* @brief Documentation for class PRNTR
*
* Class responsible for controlling printers of devices that have a built-in printer.
* [NOTE] : Android's default behavior is vertical (right to left), while for printers in this document the default is horizontal (left to right).
*/
public class Prntr extends PRNTR {
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    private static final int PRINTER_WIDTH = 384;
    private PrinterManager mPrinterManager;

    /**
     * printerList is only a temporary holder; every enqueue sets it, appends it to
     * printerListArray and resets it to null. printerListArray is the pending print queue, which
     * Output consumes.
     */
    private PrinterList printerList;
    private List<PrinterList> printerListArray = new ArrayList<>();

    Prntr(PrinterManager printerManager) {
        this.mPrinterManager = printerManager;
    }

    /**
    * @brief Initialize the printer.
    * @return void.
    * @throws GediException
    *
    * <table>
    * <tr><td> GEDI_PRNTR_RET_CODE_OK(0)  </td><td> Operation was executed successfully. </td><tr>
    * <tr><td> GEDI_PRNTR_RET_CODE_ERROR  </td><td> Unknown error. </td><tr>
    * </table>
    */
    @Override
    public void Init() throws GediException {
        // Init only queues an "Init" command; printerInit runs when Output reaches it, in queue
        // order.
        try {
            printerList = new PrinterList("Init");
            printerListArray.add(printerList);
            printerList = null;
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Init] Exception.", e);
        }
    }
    
    /**
    * @brief Prints text to the device's Printer.
    * @param config [IN] : Struct containing the configuration.
    * @param text [IN] : text The text to print
    * @return void
    * @exception GediException The following are the returnable exceptions.
    * <table>
    * <tr><td> GEDI_PRNTR_RET_CODE_OK(0)              </td><td> Operation was executed successfully. </td><tr>
    * <tr><td> GEDI_PRNTR_RET_CODE_ERROR              </td><td> Unknown error. </td><tr>
    * </table>
    */
    @Override
    public void DrawStringExt(GEDI_PRNTR_st_StringConfig config, String text) throws GediException {
        try {
            // With no config, a default config built on a fresh Paint is used.
            if(config == null){
                config = new GEDI_PRNTR_st_StringConfig(new Paint());
            }

            Map<String, Object> keyAttributes;
            Bitmap mBitmap;

            keyAttributes = new HashMap<String, Object>();
            // Text is always sent with align 0 because horizontal alignment has already been
            // rendered into the bitmap by drawMultilineTextToBitmap.
            keyAttributes.put("key_attributes_align", 0);
            keyAttributes.put("key_attributes_marginleft", config.offset);
            keyAttributes.put("key_attributes_linespace", config.lineSpace);
            mBitmap = drawMultilineTextToBitmap(text, config);

            // A failure while queuing is printed and swallowed, so the caller sees success and
            // nothing is queued.
            try {
                printerList = new PrinterList("DrawStringExt", mBitmap, keyAttributes);
                printerListArray.add(printerList);
                printerList = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawStringExt] Exception.", e);
        }
    }
    
    /**
    * @brief Prints a picture.
    * @param config [IN] : Struct containing the configuration. (Default values : alignment = LEFT, width = pic.getWidth(),  height = pic.getHeight())
    * @param pic [IN] The picture to print
    * @return void
    * @exception GediException The following are the returnable exceptions.
    * <table>
    * <tr><td> GEDI_PRNTR_RET_CODE_OK(0)              </td><td> Operation was executed successfully. </td><tr>
    * <tr><td> GEDI_PRNTR_RET_CODE_INVALID_PARAMETER  </td><td> Invalid Parameter. Example: The pic param is null.  </td><tr>
    * <tr><td> GEDI_PRNTR_RET_CODE_ERROR              </td><td> Unknown error. </td><tr>
    * </table>
    */
    @Override
    public void DrawPictureExt(GEDI_PRNTR_st_PictureConfig config, Bitmap pic) throws GediException {

        if (pic == null) {
            throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawPictureExt] Bitmap is null.");
        }  
        if(config == null){
            config = new GEDI_PRNTR_st_PictureConfig();
        }
        int align, offset;
        int outputWidth, outputHeight;
        GEDI_PRNTR_e_Alignment alignment;

        offset = config.offset;
        outputWidth = config.width;
        outputHeight = config.height;
        alignment = config.alignment;

        // A width or height of zero or less falls back to the picture's own size, so a config with
        // both left at 0 prints the bitmap unscaled.
        if (outputWidth <= 0 )
            outputWidth = pic.getWidth();
        if (outputHeight <= 0 )
            outputHeight = pic.getHeight();
        if (alignment == null)
            alignment = GEDI_PRNTR_e_Alignment.LEFT;

        try {
            // The printer's align codes differ from the enum order: LEFT maps to 1, RIGHT to 2,
            // and CENTER and anything else to 0.
            switch (alignment) {
                case LEFT:
                    align = 1;
                    break;
                case RIGHT:
                    align = 2;
                    break;
                case CENTER:
                    align = 0;
                    break;
                default:
                    align = 0;
                    break;
            }
            // Scaling uses no filtering, which keeps pixel edges hard instead of blending them to
            // grey.
            pic = Bitmap.createScaledBitmap(pic, outputWidth, outputHeight, false);

            Map<String, Object> keyAttributes = new HashMap<String, Object>();
            keyAttributes.put("key_attributes_align", align);
            // The left margin is read from config.offset itself; the local offset copy is not
            // used.
            keyAttributes.put("key_attributes_marginleft", config.offset);

            try {
                printerList = new PrinterList("DrawPictureExt", pic, keyAttributes);
                printerListArray.add(printerList);
                printerList = null;
            }catch (Exception e){
                e.printStackTrace();
            }

        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawPictureExt] Exception.", e);
        }

    }
    
    /**
    * @brief Draw a blank space in the printer
    * @param height [IN] : desired height for the blank space in pixels. Must be > 0
    * @return void
    * @exception GediException The following are the returnable exceptions.
    * <table>
    * <tr><td> GEDI_PRNTR_RET_CODE_OK(0)              </td><td> Operation was executed successfully. </td><tr>
    * <tr><td> GEDI_PRNTR_RET_CODE_ERROR              </td><td> Unknown error. </td><tr>
    * <tr><td> GEDI_PRNTR_RET_CODE_INVALID_PARAMETER  </td><td> Invalid Parameter. Example: Height parameter <= 0.  </td><tr>
    * </table>
    */
    @Override
    public void DrawBlankLine(int height) throws GediException {     
        try {
            // The GediException thrown here is caught below and rethrown as PRNTR_ERROR, wrapped
            // around the INVALID_PARAMETER cause.
            if (height <= 0) {
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Height must be greater than 0.");
            }

            // A fresh ARGB_4444 bitmap is fully transparent, and the full 384-px print width is
            // fed as blank paper of the requested height.
            Bitmap pic = Bitmap.createBitmap( PRINTER_WIDTH, height, Bitmap.Config.ARGB_4444 );

            Map<String, Object> keyAttributes = new HashMap<String, Object>();
            keyAttributes.put("key_attributes_align", 1);
            keyAttributes.put("key_attributes_marginleft", 0);

            try {
                printerList = new PrinterList("DrawBlankLine", pic, keyAttributes);
                printerListArray.add(printerList);
                printerList = null;
            }catch (Exception e){
                e.printStackTrace();
            }

        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBlankLine] Exception.", e);
        }
    }

    /**
    * @brief Get the printers current status
    * @return The printers current status
    * @exception GediException The following are the returnable exceptions.
    * <table>
    * <tr><td> GEDI_PRNTR_RET_CODE_ERROR              </td><td> Unknown error. </td><tr>
    * </table>
    */
    @Override
    public GEDI_PRNTR_e_Status Status() throws GediException {

        // A one-element array lets the anonymous Runnable write a result that this method reads
        // back.
        final int [] status = new int[1];
        final CountDownLatch done = new CountDownLatch(1);

        try {
            ThreadPoolManager.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    boolean b;
                    try {
                        // A temperature reading other than 1 is reported as overheat (139) before
                        // paper is checked. With paper present the code is 0, without paper it is
                        // 138.
                        if (mPrinterManager.printerTemperature(Gedi.activityPrinter) != 1) {
                            status[0] = 139;
                            return;
                        }
                        b = mPrinterManager.printerPaper();
                        if(b) {
                            status[0] = 0;
                        } else {
                            status[0] = 138;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        done.countDown();
                    }
                }
            });
            // The task runs on the pool while this thread waits up to 300 ms for it to finish and
            // then reads the shared array. If the task has not finished by then, UNKNOWN_ERROR is
            // returned. A task that throws leaves 0 behind.
            if (!done.await(300, TimeUnit.MILLISECONDS)) {
                return GEDI_PRNTR_e_Status.UNKNOWN_ERROR;
            }

            // Only 0, 138 and 139 are ever written by the task above, so the 6 and 1 branches
            // cannot be reached from it. Their GediExceptions, like any other, are rewrapped as
            // PRNTR_ERROR by the outer catch.
            switch (status[0]) {
                case 0:
                    return GEDI_PRNTR_e_Status.OK;
                case 6:
                    GediException gediException = new GediException(GEDI_e_Ret.PRNTR_ERROR);
                    throw gediException;
                case 1:
                    throw new GediException(GEDI_e_Ret.INVALID_PARAMETER);
                case 139:
                    return GEDI_PRNTR_e_Status.OVERHEAT;
                case 138:
                    return GEDI_PRNTR_e_Status.OUT_OF_PAPER;
                default:
                    return GEDI_PRNTR_e_Status.UNKNOWN_ERROR;
            }
        } catch (Exception e){
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[getPrinterStatus] Exception.", e);
        }
    }

    /**
    * @brief Draws any of the PRNTR_st_BarCodeType ranges of BarCodes
    * @param config [IN] : config Struct that holds the barcode properties
    * @param content [IN] : content The content of the barcode
    * @return void
    * @exception GediException The following are the returnable exceptions.
    * <table>
    * <tr><td> GEDI_PRNTR_RET_CODE_OK(0)              </td><td> Operation was executed successfully. </td><tr>
    * <tr><td> GEDI_PRNTR_RET_CODE_INVALID_PARAMETER  </td><td> Invalid Parameter. Example: The config param is null or content is null or type is null.   </td><tr>
    * <tr><td> GEDI_PRNTR_RET_CODE_ERROR              </td><td> Unknown error. </td><tr>
    * </table>
    */
    @Override
    public void DrawBarCode(GEDI_PRNTR_st_BarCodeConfig config, String content) throws GediException {
        // Validation exceptions thrown inside this try are also rewrapped as PRNTR_ERROR by the
        // catch at the end.
        try{
            if (config == null) {
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config is null.");
            }  
            if (config.barCodeType == null) {
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config barCodeType is null.");
            }
            if (config.height <= 0) {
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config height is less than or equals 0.");
            }
            if (config.width <= 0) {
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config width is less than or equals 0.");
            }

            // Every type except QR is rasterized locally and printed as a centered picture at
            // exactly width by height. QR codes are queued for the printer's own QR command
            // together with a trailing newline.
            if(config.barCodeType != GEDI_PRNTR_e_BarCodeType.QR_CODE) {
                BarcodeFormat format = convertBarCodeType(config.barCodeType);
                System.out.println( format.name());
                // encodeAsBitmap returns null for null content or content the format rejects.
                // DrawPictureExt then fails with INVALID_PARAMETER, which this method's catch
                // turns into PRNTR_ERROR.
                Bitmap b = encodeAsBitmap(content, format, config.width, config.height);

                GEDI_PRNTR_st_PictureConfig pictureConfig = new GEDI_PRNTR_st_PictureConfig();
                pictureConfig.height = config.height;
                pictureConfig.width = config.width;
                pictureConfig.alignment = GEDI_PRNTR_e_Alignment.CENTER;

                DrawPictureExt(pictureConfig, b);

            }else {
                try {
                    // The 0 and height are passed through to printQRCode unchanged when Output
                    // runs; config.width is not used for QR.
                    printerList = new PrinterList("DrawBarCode", content, 0, config.height);
                    printerListArray.add(printerList);
                    printerList = null;

                    // Output prints a newline for every "PrintText" entry no matter what data it
                    // carries.
                    printerList = new PrinterList("PrintText", "\n");
                    printerListArray.add(printerList);
                    printerList = null;


                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBarCode] Exception.", e);
        }
    }

    /**
    * @brief Output the current print buffer.
    * @return void
    * @exception GediException The following are the returnable exceptions.
    * <table>
    * <tr><td> GEDI_PRNTR_RET_CODE_OK(0)            </td><td> Operation was executed successfully. </td><tr>
    * <tr><td> GEDI_PRNTR_RET_CODE_ERROR             </td><td> Unknown error. </td><tr>
    * </table>
    */
    @Override
    public void Output() throws GediException {
        int i = 0;
        try{
            // Output drains the queue in insertion order with a 200 ms pause before starting and
            // 100 ms between commands. If any command throws, the loop stops and only the entries
            // already printed are removed, so a later Output resumes from the failed command.
            Thread.sleep(200);
            for(; i< printerListArray.size(); i++){
                Thread.sleep(100);
                switch (printerListArray.get(i).getCommand()){
                    case "Init":
                        try {
                            mPrinterManager.printerInit();
                        } catch (Exception e) {
                            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Init] Exception.", e);
                        }
                        break;
                    case "PrintText":
                        try {
                            mPrinterManager.printText("\n");
                        } catch (Exception e) {
                            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[PrintText] Error ", e);
                        }
                        break;
                    case "DrawStringExt":
                        try {
                            mPrinterManager.printBitmap( printerListArray.get(i).getBitmap(), printerListArray.get(i).getMap());
                        } catch (Exception e) {
                            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawStringExt] Error ", e);
                        }
                        break;
                    case "DrawPictureExt":
                        try {
                            mPrinterManager.printBitmap( printerListArray.get(i).getBitmap(), printerListArray.get(i).getMap());
                        } catch (Exception e) {
                            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawPictureExt] Error ", e);
                        }
                        break;
                    case "DrawBlankLine":
                        try {
                            mPrinterManager.printBitmap( printerListArray.get(i).getBitmap(), printerListArray.get(i).getMap());
                        } catch (Exception e) {
                            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBlankLine] Error ", e);
                        }
                        break;
                    case "DrawBarCode":
                        try {
                            mPrinterManager.printQRCode(printerListArray.get(i).getData(), 0, printerListArray.get(i).height);
                        } catch (Exception e) {
                            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBarCode] Error ", e);
                        }
                        break;
                }
            }
            // The queue is cleared only after every entry has been sent, so commands queued
            // between calls are printed together on the next Output.
            printerListArray.clear();
        } catch (Exception e) {
            printerListArray.subList(0, i).clear();
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Output] Exception.", e);
        }
    }

    /**
     * Renders wrapped text into a bitmap whose width is the printer width minus the offset. For
     * example, an offset of 24 gives a 360-px wide layout. An offset of 384 or more gives a width
     * of zero or less, and bitmap creation then fails.
     */
    private Bitmap drawMultilineTextToBitmap(String text, GEDI_PRNTR_st_StringConfig textPaintProps) {
        Paint.Align align;
        TextPaint textPaint;
        Layout.Alignment alignment;
        int currentTextWidth = PRINTER_WIDTH - textPaintProps.offset;

        // Alignment is handled by the layout, so the paint itself is always left-aligned
        alignment = Layout.Alignment.ALIGN_NORMAL;
        // The paint stays LEFT in every case and the StaticLayout alignment produces the visual
        // alignment. Keeping paint alignment non-LEFT as well would shift the glyphs a second time
        // within each line. The caller's Paint is modified in place.
        switch (textPaintProps.paint.getTextAlign()) {
            case LEFT:
                align = Paint.Align.LEFT;
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case CENTER:
                align = Paint.Align.LEFT;
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case RIGHT:
                align = Paint.Align.LEFT;
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                align = Paint.Align.LEFT;
                break;
        }
        textPaintProps.paint.setTextAlign(align);

        textPaint = new TextPaint(textPaintProps.paint);
        StaticLayout mStaticLayout = new StaticLayout(text, textPaint, currentTextWidth, alignment, 1.0f, textPaintProps.lineSpace, false);

        // Extra lineSpace pixels are added below the last line so consecutive text blocks do not
        // touch. The ARGB_8888 background stays transparent where no glyph is drawn.
        Bitmap mBitmap = Bitmap.createBitmap(currentTextWidth, (mStaticLayout.getHeight() + textPaintProps.lineSpace), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        mStaticLayout.draw(mCanvas);

        return mBitmap;
    }

    /**
     * Returns null for null content and for content the chosen format rejects. Otherwise it
     * returns a black-on-white bitmap whose size is set by the writer, which may differ from the
     * requested size.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException
    {
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        // Hints stay null for text within Latin-1, so the writer's default charset is used. UTF-8
        // is requested only when needed.
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contents, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) { return null; }

        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++)
        {
            int offset = y * width;
            for (int x = 0; x < width; x++)
            {
                // Each set module becomes opaque black and each clear one opaque white, stored in
                // row-major order with a stride equal to the width.
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap. Config.ARGB_8888);
        bitmap.setPixels( pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Any character beyond Latin-1 requires UTF-8
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * QR_CODE is mapped here for completeness, but DrawBarCode handles QR before calling this
     * method. Unmapped types raise PRNTR_ERROR.
     */
    private BarcodeFormat convertBarCodeType(GEDI_PRNTR_e_BarCodeType barCodeType) throws GediException {
        switch (barCodeType) {
            case AZTEC:
                return BarcodeFormat.AZTEC;
            case CODABAR:
                return BarcodeFormat.CODABAR;
            case CODE_39:
                return BarcodeFormat.CODE_39;
            case CODE_93:
                return BarcodeFormat.CODE_93;
            case CODE_128:
                return BarcodeFormat.CODE_128;
            case DATA_MATRIX:
                return BarcodeFormat.DATA_MATRIX;
            case EAN_8:
                return BarcodeFormat.EAN_8;
            case EAN_13:
                return BarcodeFormat.EAN_13;
            case ITF:
                return BarcodeFormat.ITF;
            case MAXICODE:
                return BarcodeFormat.MAXICODE;
            case PDF_417:
                return BarcodeFormat.PDF_417;
            case QR_CODE:
                return BarcodeFormat.QR_CODE;
            case RSS_14:
                return BarcodeFormat.RSS_14;
            case RSS_EXPANDED:
               return BarcodeFormat.RSS_EXPANDED;
            case UPC_A:
                return BarcodeFormat.UPC_A;
            case UPC_E:
                return BarcodeFormat.UPC_E;
            case UPC_EAN_EXTENSION:
                return BarcodeFormat.UPC_EAN_EXTENSION;
            default:
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "Invalid barcode type" + barCodeType);
        }
    }
}
