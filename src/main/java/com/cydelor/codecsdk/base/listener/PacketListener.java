/*
 * Callback that receives a Packet together with the object that emitted it.
 */
package com.cydelor.codecsdk.base.listener;

import com.cydelor.codecsdk.base.bean.Packet;

public interface PacketListener<T> {
    void onPacket(T who, Packet packet);
}
