// Stand-in for the GEDI device API of the payment terminals (vendor library, present only on the device).
// Written from the callers in this tree; not the vendor's code.
package br.com.alvonia.gedi.interfaces;

import android.graphics.Bitmap;

import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Status;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_BarCodeConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_StringConfig;

public interface IPRNTR {
    void Init() throws GediException;

    void DrawStringExt(GEDI_PRNTR_st_StringConfig config, String text) throws GediException;

    void DrawPictureExt(GEDI_PRNTR_st_PictureConfig config, Bitmap pic) throws GediException;

    void DrawBlankLine(int height) throws GediException;

    GEDI_PRNTR_e_Status Status() throws GediException;

    void DrawBarCode(GEDI_PRNTR_st_BarCodeConfig config, String content) throws GediException;

    void Output() throws GediException;
}
