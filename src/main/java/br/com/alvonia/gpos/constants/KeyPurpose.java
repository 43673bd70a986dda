/*
 * Pairs each key purpose with an int code, and finds a purpose by its code through a map filled
 * once as the enum loads.
 */
package br.com.alvonia.gpos.constants;

import java.util.HashMap;
import java.util.Map;

public enum KeyPurpose {
    PIN(0),
    DATA(1);

    public int value;

    public static KeyPurpose[] getPurposes(){
        return new KeyPurpose[]{
                PIN,
                DATA
        };
    }

    KeyPurpose(int itemValue){
        this.value = itemValue;
    }

    public static Map valueMap = new HashMap<>();

    static {
        for(KeyPurpose ki: KeyPurpose.values()){
            valueMap.put(ki.value, ki);
        }
    }

    /**
     * Returns null for a code with no constant, such as 2.
     */
    public static KeyPurpose valueOf(int purpose){
        return (KeyPurpose) valueMap.get(purpose);
    }

    public int getValue(){
        return value;
    }
}
