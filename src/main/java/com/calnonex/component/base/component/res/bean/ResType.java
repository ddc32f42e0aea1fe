package com.calnonex.component.base.component.res.bean;

/** Resource types, with the type id the resource server and the download folders use. */
public enum ResType {
    FILTER(1), FONT(2), FLOAT(3), MULTIEXP(4);

    private final int id;

    ResType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
