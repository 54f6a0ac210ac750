/*
 * Wraps one description string, set in the constructor and only read afterwards.
 */
package com.melvavio.cmupay.memdb.repository.model;

/**交给IHandler处理的事件
 */
public class EventModel {

	/**事件描述*/
	private String eventDesc;

	public EventModel(String eventDesc) {
		this.eventDesc = eventDesc;
	}

	public String getEventDesc() {
		return eventDesc;
	}
}
