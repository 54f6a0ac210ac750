/*
 * Defines the single callback through which an event model is handed to a handler, which may fail
 * with EventHandleException.
 */
package com.melvavio.cmupay.memdb.repository.handler;

import com.melvavio.cmupay.memdb.exception.EventHandleException;
import com.melvavio.cmupay.memdb.repository.model.EventModel;

public interface IHandler {

    public void handlerEvent(EventModel event) throws EventHandleException;
}
