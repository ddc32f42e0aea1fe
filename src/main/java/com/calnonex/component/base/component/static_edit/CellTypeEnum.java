package com.calnonex.component.base.component.static_edit;

/** The kinds of cell a template's root view holds; viewType is the name a cell view carries. */
public enum CellTypeEnum {
    FLOAT("float"),
    FRONT("front"),
    BG("bg"),
    STATIC("static"),
    DYTEXT("dyText"),
    COPY("copy");

    private final String viewType;

    CellTypeEnum(String viewType) {
        this.viewType = viewType;
    }

    public String getViewType() {
        return viewType;
    }
}
