package com.lanvitix.bgpdv.printer_agent.arny.textparser;

import java.util.Hashtable;

/**
 * Parsed form of one markup tag, such as "<align param='value'>" or "</align>".
 */
public class PrinterTextParserTag {
    //region Variables

    private String tagName;
    private Hashtable<String, String> attributes;
    private int length;
    private boolean isCloseTag;

    //endregion

    //region Constructors

    /**
     * Crée un objet PrinterTextParserTag
     *
     * @param tag Tag en format String ("<action param='value'>")
     */
    public PrinterTextParserTag(String tag) {
        this.tagName = "";
        this.attributes = new Hashtable<>();
        this.length = 0;
        this.isCloseTag = false;

        tag = tag.trim();

        // Text not wrapped in < and > leaves an empty name and length 0. An empty or all-blank tag
        // throws at substring.
        if (tag.substring(0, 1).equals("<") && tag.substring(tag.length() - 1).equals(">")) {
            // The length counts the trimmed text, so surrounding spaces are excluded.
            this.length = tag.length();

            int startTag = tag.indexOf("<");
            int endTag = tag.indexOf(">");

            int firstSpace = tag.indexOf(" ");

            // A space after the closing > does not start attributes.
            if (firstSpace == -1 || firstSpace >= endTag) {
                this.tagName = tag.substring(startTag + 1, endTag).toLowerCase();
            } else {
                this.tagName = tag.substring(startTag + 1, firstSpace).toLowerCase();
                String strAttr = tag.substring(firstSpace, endTag).trim();
                int iStart, iEnd;
                String attrName, attrValue;

                // Only single-quoted name='value' pairs are read. A value with no closing quote
                // makes substring throw.
                while ((strAttr.contains("='"))) {
                    iStart = strAttr.indexOf("='");
                    iEnd = strAttr.indexOf("'", iStart + 2);

                    attrName = strAttr.substring(0, iStart);
                    attrValue = strAttr.substring(iStart + 2, iEnd);
                    // Pairs with an empty name are dropped. A repeated name keeps its last value.
                    if (attrName.equals("") == false) {
                        this.attributes.put(attrName, attrValue);
                    }

                    strAttr = strAttr.substring(iEnd + 1).trim();
                }
            }

            // A leading slash marks a closing tag, so "</align>" gives the name "align".
            if (this.tagName.substring(0, 1).equals("/")) {
                this.tagName = this.tagName.substring(1);
                this.isCloseTag = true;
            }
        }
    }

    //endregion

    //region Get

    /**
     * Retourne le nom du tag
     */
    public String getTagName() {
        return this.tagName;
    }

    /**
     * Retourne la liste d'attributs
     */
    public Hashtable<String, String> getAttributes() {
        return this.attributes;
    }

    /**
     * Retourne un attribut
     */
    public String getAttribute(String name) {
        return this.attributes.get(name);
    }

    /**
     * Indique si le tag contient l'attribut spécifié
     */
    public boolean hasAttribute(String name) {
        return this.attributes.containsKey(name);
    }

    /**
     * Retourne la longueur du tag
     */
    public int getLength() {
        return this.length;
    }

    /**
     * Retourne true s'il s'agit d'un tag fermant (ex. "</align>")
     */
    public boolean isCloseTag() {
        return this.isCloseTag;
    }

    //endregion
}
