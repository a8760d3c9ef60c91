/*
 * Generic callback interface whose one method, onClose, returns a T.
 */
package com.yy.ent.client.s2s.core.listener;

public interface TTransportListner<T> {

    T onClose();
}
