package com.cydelor.shop.extension.model.resp;

import java.io.Serializable;

/**
 * Envelope of the cached banner response; it carries no fields of its own.
 */
public class BaseResponseV2 implements Serializable {
}
