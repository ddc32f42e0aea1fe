package com.cydelor.shop.extension.model.info;

import java.io.Serializable;

/**
 * Payload of the new-item hint response; nothing reads its fields.
 */
public class ShopNewHint implements Serializable {
}
