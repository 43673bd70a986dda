// Stand-in for the GEDI device API of the payment terminals (vendor library, present only on the device).
// Written from the callers in this tree; not the vendor's code.
package br.com.alvonia.gedi.structs;

import android.app.Activity;
import android.widget.Button;

/** The on-screen PIN keyboard, in the order PPComp/PPCompBase pass it. */
public class GEDI_KBD_st_Info {
    public final Button btn9, btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btnDot, btnEnter, btnClear;
    public final Activity activity;

    public GEDI_KBD_st_Info(Button btn9, Button btn0, Button btn1, Button btn2, Button btn3, Button btn4,
                            Button btn5, Button btn6, Button btn7, Button btn8, Button btnDot,
                            Button btnEnter, Button btnClear, Activity activity) {
        this.btn9 = btn9;
        this.btn0 = btn0;
        this.btn1 = btn1;
        this.btn2 = btn2;
        this.btn3 = btn3;
        this.btn4 = btn4;
        this.btn5 = btn5;
        this.btn6 = btn6;
        this.btn7 = btn7;
        this.btn8 = btn8;
        this.btnDot = btnDot;
        this.btnEnter = btnEnter;
        this.btnClear = btnClear;
        this.activity = activity;
    }
}
