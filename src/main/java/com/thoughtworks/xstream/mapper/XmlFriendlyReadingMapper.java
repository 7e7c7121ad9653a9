/*
 * Reverses escaping on the reading side only: a class name is unescaped before the wrapped mapper
 * resolves it, and a member name after.
 */
package com.thoughtworks.xstream.mapper;

public class XmlFriendlyReadingMapper extends AbstractXmlFriendlyMapper {

	public XmlFriendlyReadingMapper(Mapper wrapped) {
		super(wrapped);
	}

	/**
	 * Only reading is overridden; writing goes straight to the wrapped mapper.
	 */
	@Override
	public Class realClass(String serialized) {
		return super.realClass(unescapeClassName(serialized));
	}

	@Override
	public String realMember(Class type, String serialized) {
		return unescapeFieldName(super.realMember(type, serialized));
	}

	/**
	 * Unescapes a bare name with no lookup in the wrapped mapper.
	 */
	public String mapNameFromXML(String name) {
		return unescapeFieldName(name);
	}
}
