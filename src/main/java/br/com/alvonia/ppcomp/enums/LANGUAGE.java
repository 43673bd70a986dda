package br.com.alvonia.ppcomp.enums;

/** 
*  Este enum serve para comandar o idioma em que mensagens de alto nivel  
* serão transmitidas pelo pinpad ao usuário
*/
public enum LANGUAGE {
	
	/** Português */
	PT(0),
	/** Inglês */
	EN(1),
	/** Espanhol*/
	SP(2);
	/**
	 * Lists the constants in the same order as values(); a new constant must also be added here.
	 */
	static public LANGUAGE[] getAll(){
		return new LANGUAGE[] { PT, EN, SP } ;
	}
	public int value; 
	
	private LANGUAGE(int v) {
		this.value = v;
	}
	/**
	 * The number sent for the language; it matches the declaration order, PT 0, EN 1 and SP 2.
	 */
	public int getValue(){
		return this.value;
	}
}
