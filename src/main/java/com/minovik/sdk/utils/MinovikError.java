/*
 * Carries an ad error in one of two forms: a code, message and internal code, or a list of
 * messages collected from per-instance internal errors.
 */
package com.minovik.sdk.utils;

import app.ad.model.MediationAd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MinovikError {

    private int code;
    private String message;

    private int internalCode;

    /**
     * Initialised here so that both constructors leave a non-null list. getMinovikInternalErrorList
     * returns this same list, so changes made by callers show up in it.
     */
    private List<String> errorStringList = new ArrayList<>();

    public MinovikError(int code, String message, int internalCode) {
        this.code = code;
        this.message = message;
        this.internalCode = internalCode;
    }

    /**
     * Leaves code and internalCode at 0 and message null. Messages follow the map's value
     * iteration order, and duplicates are kept.
     */
    public MinovikError(Map<MediationAd, MinovikInternalError> hashMap) {
        Collection<MinovikInternalError> collection = hashMap.values();
        for (MinovikInternalError minovikInternalError : collection) {
            errorStringList.add(minovikInternalError.getErrorMessage());
        }
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    public List<String> getMinovikInternalErrorList() {
        return errorStringList;
    }

    @Override
    public String toString() {
        return "errorCode = " + code + ", errorMsg = " + message + ", internalCode = " + internalCode;
    }

}
