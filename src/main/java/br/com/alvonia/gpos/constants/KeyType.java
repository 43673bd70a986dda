/*
 * Pairs each key type with an int code from 0 to 3, and finds a type by its code through a map
 * that the static block fills as the enum loads.
 */
package br.com.alvonia.gpos.constants;

import java.util.HashMap;
import java.util.Map;

public enum KeyType {
    DES(0),
    TDES(1),
    DUKPT_DES(2),
    DUKPT_TDES(3);

    public int value;

    public static KeyType[] getTypes(){
        return new KeyType[]{
                DES,
                TDES,
                DUKPT_DES,
                DUKPT_TDES
        };
    }

    KeyType(int itemValue){
        this.value = itemValue;
    }

    public static Map valueMap = new HashMap<>();

    static {
        for(KeyType ki: KeyType.values()){
            valueMap.put(ki.value, ki);
        }
    }

    /**
     * Returns null for an unknown code such as 4.
     */
    public static KeyType valueOf(int sector){
        return (KeyType) valueMap.get(sector);
    }

    public int getValue(){
        return value;
    }

}
