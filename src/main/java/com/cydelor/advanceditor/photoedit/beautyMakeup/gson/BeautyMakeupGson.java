/*
 * Holds one makeup entry as plain mutable data: an int ID, a Name, FirstLut and LastLut strings,
 * and two lists whose entries are the nested FacePartBean and NoFilterPartBean classes. Every
 * method reads or writes exactly one field, with no validation, copying or derived values.
 * Whatever fills the object therefore decides what counts as valid, and no call order is required.
 */
package com.cydelor.advanceditor.photoedit.beautyMakeup.gson;

import java.util.List;

public class BeautyMakeupGson {

    private int ID;
    private String Name;
    private String FirstLut;
    private String LastLut;
    /**
     * The getter returns this same list object and the setter keeps the caller's list, so edits
     * made through either side show up here. Both lists stay null until set.
     */
    private List<FacePartBean> FacePart;
    private List<NoFilterPartBean> NoFilterPart;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getFirstLut() {
        return FirstLut;
    }

    public void setFirstLut(String FirstLut) {
        this.FirstLut = FirstLut;
    }

    public String getLastLut() {
        return LastLut;
    }

    public void setLastLut(String LastLut) {
        this.LastLut = LastLut;
    }

    public List<FacePartBean> getFacePart() {
        return FacePart;
    }

    public void setFacePart(List<FacePartBean> FacePart) {
        this.FacePart = FacePart;
    }

    public List<NoFilterPartBean> getNoFilterPart() {
        return NoFilterPart;
    }

    public void setNoFilterPart(List<NoFilterPartBean> NoFilterPart) {
        this.NoFilterPart = NoFilterPart;
    }

    /**
     * Entry type for the FacePart list. Nothing is checked, so fields never set stay 0 for the
     * ints and null for the strings.
     */
    public static class FacePartBean {

        private int MakeUp;
        private int Filter;
        private String SCName;
        private String ORGBA;
        private String Rect;

        public int getMakeUp() {
            return MakeUp;
        }

        public void setMakeUp(int MakeUp) {
            this.MakeUp = MakeUp;
        }

        public int getFilter() {
            return Filter;
        }

        public void setFilter(int Filter) {
            this.Filter = Filter;
        }

        public String getSCName() {
            return SCName;
        }

        public void setSCName(String SCName) {
            this.SCName = SCName;
        }

        public String getORGBA() {
            return ORGBA;
        }

        public void setORGBA(String ORGBA) {
            this.ORGBA = ORGBA;
        }

        public String getRect() {
            return Rect;
        }

        public void setRect(String Rect) {
            this.Rect = Rect;
        }
    }

    /**
     * Has the same five fields as FacePartBean but no shared supertype, so code that reads both
     * lists must handle each class on its own.
     */
    public static class NoFilterPartBean {

        private int MakeUp;
        private int Filter;
        private String SCName;
        private String ORGBA;
        private String Rect;

        public int getMakeUp() {
            return MakeUp;
        }

        public void setMakeUp(int MakeUp) {
            this.MakeUp = MakeUp;
        }

        public int getFilter() {
            return Filter;
        }

        public void setFilter(int Filter) {
            this.Filter = Filter;
        }

        public String getSCName() {
            return SCName;
        }

        public void setSCName(String SCName) {
            this.SCName = SCName;
        }

        public String getORGBA() {
            return ORGBA;
        }

        public void setORGBA(String ORGBA) {
            this.ORGBA = ORGBA;
        }

        public String getRect() {
            return Rect;
        }

        public void setRect(String Rect) {
            this.Rect = Rect;
        }
    }
}
