/*
 * One element flattened from an XML reply: its name, its text and its attributes as XMLAttrib
 * pairs. Every field starts empty rather than null, and getAttribs returns the live list, so
 * adding to it changes this item.
 */
package com.jalmedor.core.model;

import java.util.ArrayList;

public class XMLItem {
    private String name,text;
    private ArrayList<XMLAttrib> attribs;

    public XMLItem() {
        this.name = "";
        this.text = "";
        this.attribs = new ArrayList<XMLAttrib>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<XMLAttrib> getAttribs() {
        return attribs;
    }

    public void setAttribs(ArrayList<XMLAttrib> attribs) {
        this.attribs = attribs;
    }
}
