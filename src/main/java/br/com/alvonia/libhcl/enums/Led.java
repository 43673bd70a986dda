/*
 * Names four coloured LEDs plus an all-LEDs choice, each with an int code from 0 to 4.
 */
package br.com.alvonia.libhcl.enums;

public enum Led {
    CL_LED4_RED(0x00),
    CL_LED3_GREEN(0x01),
    CL_LED2_YELLOW(0x02),
    CL_LED1_BLUE(0x03),
    CL_LED_ALL(0x04);

    public final int VALUE;

    private Led( int VALUE ){
        this.VALUE = VALUE;
    }

    public int getValue(){
        return VALUE;
    }

}
