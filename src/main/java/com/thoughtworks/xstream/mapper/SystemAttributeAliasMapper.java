/*
 * Resolves a system attribute's alias from this mapper's own table, where a key mapped to null
 * yields null; an absent key falls back to the wrapped mapper.
 */
package com.thoughtworks.xstream.mapper;

public class SystemAttributeAliasMapper extends AbstractAttributeAliasingMapper {

	public SystemAttributeAliasMapper(Mapper wrapped) {
		super(wrapped);
	}

	@Override
	public String aliasForSystemAttribute(String attribute) {
		String alias = (String)nameToAlias.get(attribute);
		if (alias == null && !nameToAlias.containsKey(attribute)) {
			alias = super.aliasForSystemAttribute(attribute);
			// Reference comparison: if the wrapped mapper hands back the same string, there is no
			// system alias, so the ordinary attribute alias is tried.
			if (alias == attribute) {
				alias = super.aliasForAttribute(attribute);
			}
		}
		return alias;
	}
}
