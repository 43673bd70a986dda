/*
 * Declares the display and menu calls that an implementation must provide, along with flag
 * constants that pack into a single int. Each flag group occupies its own bit field, and the
 * matching mask extracts it. DSP_F_ICONMASK 0xFF covers icon values 0x1 to 0x4 and 0x81 or 0x82.
 * DSP_F_BHAVMASK 0xF00 covers 0x100, 0x200 and 0x400. DSP_F_ALIGNMASK 0x3000 and
 * DSP_F_DE_ALIGNMASK 0xC000 cover the two alignment groups, and DSP_F_TXTNMASK 0xF0000 holds the
 * text number. DSP_F_BLOCK and DSP_F_HOTKEY lie above every mask.
 */
package br.com.alvonia.ppcomp;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public interface IPPCompDSPCallbacks {
    public static final int DSP_F_TXTREMOVCARD = 0xB0000;
    public static final int DSP_F_TXTSELECTED = 0xD0000;
    public static final int DSP_F_DATAENTRY = 0x200;
    public static final int DSP_F_SHOWIMAGE = 0x400;
    public static final int DSP_F_HOTKEY = 0x800000;
    public static final int DSP_F_ICOERROR = 0x4;
    public static final int DSP_F_DE_LEFT = 0x0;
    public static final int DSP_F_TXTINVPASS = 0x60000;
    public static final int DSP_F_TXTINSSC = 0x20000;
    public static final int DSP_F_LEFT = 0x0;
    public static final int DSPMNU_UPARROW = 0x1;
    public static final int DSP_F_DE_CENTER = 0x4000;
    public static final int DSP_F_TXTSEL = 0x40000;
    public static final int DSP_F_RIGHT = 0x1000;
    public static final int DSP_F_TXTINSPSC = 0x30000;
    public static final int DSP_F_ICOSTANIM = 0x81;
    public static final int DSP_F_TXTLTABLE = 0xC0000;
    public static final int DSP_F_TXTAPPINV = 0x50000;
    public static final int DSP_F_ICOANIM = 0x82;
    public static final int DSP_F_TXT2X16 = 0x100;
    public static final int DSP_F_ICOPCRD = 0x2;
    public static final int DSP_F_TXTNEXTBLK = 0x90000;
    public static final int DSP_F_ICORMC = 0x1;
    public static final int DSP_F_DE_RIGHT = 0x8000;
    public static final int DSP_F_ALIGNMASK = 0x3000;
    /**
     * For example, the flags 0x8000 | 0x20000 | 0x4 combine to 0x28004, and ANDing that with this
     * mask leaves 0x20000, which equals DSP_F_TXTINSSC.
     */
    public static final int DSP_F_TXTNMASK = 0xF0000;
    public static final int DSP_F_BHAVMASK = 0xF00;
    public static final int DSP_F_ICONMASK = 0xFF;
    /**
     * Zero in the text field equals this value, so a flag with no text bits set matches
     * DSP_F_FREETXT.
     */
    public static final int DSP_F_FREETXT = 0x0;
    public static final int DSP_F_TXTOKPASS = 0xA0000;
    public static final int DSP_F_CENTER = 0x1000;
    public static final int DSP_F_TXTBLKCARD = 0x70000;
    public static final int DSP_F_BLOCK = 0x400000;
    public static final int DSPMNU_DOWNARROW = 0x2;
    public static final int DSP_F_TXTPROCESSING = 0x10000;
    public static final int DSP_F_DE_ALIGNMASK = 0xC000;
    public static final int DSP_F_ICOCTLS = 0x3;
    public static final int DSP_F_TXTBLKPASS = 0x80000;

    public void Clear();

    /**
     * Takes a timeout in milliseconds together with two separate strings, one per line.
     */
    public void Text(long timeoutMs, String lineZero, String lineOne);

    /**
     * The AtomicLong is a mutable holder, so the implementation can both read a value from it and
     * store one back for the caller.
     */
    public int MenuStart(String title, AtomicLong ctx);

    /**
     * The highlight argument is an int passed alongside the items list, and the method returns an
     * int result to the caller.
     */
    public int MenuShow(long timeoutMs, List<String> items, int highlight);
}
