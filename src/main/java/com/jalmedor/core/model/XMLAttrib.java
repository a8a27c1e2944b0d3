/*
 * One XML attribute as an id and value pair, both starting as empty strings; XMLItem keeps a list
 * of these for its element.
 */
package com.jalmedor.core.model;

public class XMLAttrib {
    private String id,value;

    public XMLAttrib() {
        this.id = "";
        this.value = "";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
