/*
 * Handles an event by only logging its description at warn level; it performs no other action and
 * never throws the declared EventHandleException.
 */
package com.melvavio.cmupay.memdb.repository.handler;

import com.melvavio.cmupay.memdb.exception.EventHandleException;
import com.melvavio.cmupay.memdb.repository.model.EventModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NoActionHandler implements IHandler {

    private Log logger = LogFactory.getLog(NoActionHandler.class);

    @Override
    public void handlerEvent(EventModel event) throws EventHandleException {
        logger.warn(event.getEventDesc());
    }
}
