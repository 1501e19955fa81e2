/*
 * Holds one piece of guidance text, set once at construction.
 */
package com.zendetec.reskollen_gotland;

public class Guidance {

    public String text;

    public Guidance(String text) {
        this.text = text;
    }
}
