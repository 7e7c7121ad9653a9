/*
 * Sits in a mapper chain and adds escaping in both directions around the wrapped mapper, for both
 * class names and member names.
 */
package com.thoughtworks.xstream.mapper;

/**
 * Class names pass through escapeClassName on write and unescapeClassName on read; member names through
 * escapeFieldName and unescapeFieldName.
 */
public class XmlFriendlyReadWriteMapper extends AbstractXmlFriendlyMapper {

	public XmlFriendlyReadWriteMapper(Mapper wrapped) {
		super(wrapped);
	}

	@Override
	public String serializedClass(Class type) {
		return escapeClassName(super.serializedClass(type));
	}

	@Override
	public Class realClass(String serialized) {
		// Unescaped before the wrapped lookup, so the wrapped mapper sees the name that
		// escapeClassName was given when writing.
		return super.realClass(unescapeClassName(serialized));
	}

	@Override
	public String serializedMember(Class type, String name) {
		return escapeFieldName(super.serializedMember(type, name));
	}

	@Override
	public String realMember(Class type, String serialized) {
		// For members the order is reversed: the wrapped mapper resolves the serialized name
		// first, and its result is then unescaped.
		return unescapeFieldName(super.realMember(type, serialized));
	}

	public String mapNameToXML(String name) {
		return escapeFieldName(name);
	}

	public String mapNameFromXML(String name) {
		return unescapeFieldName(name);
	}
}
