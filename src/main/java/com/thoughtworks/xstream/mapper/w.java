package com.thoughtworks.xstream.mapper;

public class w extends b {

	public w(r wrapped) {
		super(wrapped);
	}

	/**
	 * Only reading is overridden; writing goes straight to the wrapped mapper.
	 */
	@Override
	public Class realClass(String serialized) {
		return super.realClass(b(serialized));
	}

	@Override
	public String realMember(Class type, String serialized) {
		return d(super.realMember(type, serialized));
	}

	public String e(String name) {
		return d(name);
	}
}
