/*
 * Maps an event's Code and Q pair to a named type; get scans every value and returns null when
 * none matches.
 */
package com.lorbelia.api.security.model;

public enum PredefinedEventTypes {

	Armed(400, 3),
	Disarmed(400, 1);

	private final int Id;
	private final int FQ;

	PredefinedEventTypes(int id, int fq) {
		Id = id;
		FQ = fq;
	}

	public static PredefinedEventTypes get(Event e) {
		for (PredefinedEventTypes m : PredefinedEventTypes.values()) {
			if (m.Id == e.Code && m.FQ == e.Q) {
				return m;
			}
		}
		return null;
	}
}
