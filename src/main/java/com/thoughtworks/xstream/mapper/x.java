package com.thoughtworks.xstream.mapper;

/**
 * Class names pass through a on write and b on read; member names through c and d.
 */
public class x extends b {

	public x(r wrapped) {
		super(wrapped);
	}

	@Override
	public String serializedClass(Class type) {
		return a(super.serializedClass(type));
	}

	@Override
	public Class realClass(String serialized) {
		return super.realClass(b(serialized));
	}

	@Override
	public String serializedMember(Class type, String name) {
		return c(super.serializedMember(type, name));
	}

	@Override
	public String realMember(Class type, String serialized) {
		return d(super.realMember(type, serialized));
	}

	public String e(String name) {
		return c(name);
	}

	public String f(String name) {
		return d(name);
	}
}
