/*
 * Plain holder for a newer reply format whose fields Gson fills directly. getCode, getMessage and
 * getTimeStamp expose them, and only a code of exactly 200 counts as a successful connection.
 */
package com.cydelor.advanceditor.editbase.shop.server.response;

public class ResponseV2 {

    // field names match the JSON keys filled in by Gson
    int c;
    String m;
    int t;

    @Override
    public String toString() {
        return "c = " + this.c + ", m = " + this.m + ", t = " + this.t;
    }

    public int getCode(){
        return this.c;
    }

    public int getTimeStamp(){
        return this.t;
    }

    public String getMessage() {
        return this.m;
    }

    public boolean isConnectSuccessful() {
        return (this.c == 200);
    }

}
