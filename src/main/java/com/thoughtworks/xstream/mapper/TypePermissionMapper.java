/*
 * Guards class resolution: the wrapped mapper turns each element name into a class, which is
 * returned only if some held permission allows it, otherwise ForbiddenClassException is thrown.
 * Permissions are checked newest first, and with none held every type is rejected.
 */
package com.thoughtworks.xstream.mapper;

import com.thoughtworks.xstream.security.ForbiddenClassException;
import com.thoughtworks.xstream.security.AnyTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.TypePermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TypePermissionMapper extends MapperWrapper {

	private final List permissions;

	public TypePermissionMapper(Mapper wrapped) {
		this(wrapped, (TypePermission[])null);
	}

	public TypePermissionMapper(Mapper wrapped, TypePermission[] permissions) {
		super(wrapped);
		this.permissions = permissions == null ? new ArrayList() : new ArrayList(Arrays.asList(permissions));
	}

	public void addPermission(TypePermission permission) {
		if (permission.equals(NoTypePermission.NONE) || permission.equals(AnyTypePermission.ANY)) {
			permissions.clear();
		}
		// The newest permission goes to index 0 and is checked first; adding NONE or ANY first
		// discards all earlier entries.
		permissions.add(0, permission);
	}

	@Override
	public Class realClass(String elementName) {
		final Class type = super.realClass(elementName);

		for (int i = 0; i < permissions.size(); ++i) {
			TypePermission permission = (TypePermission)permissions.get(i);
			if (permission.allows(type)) {
				return type;
			}
		}

		throw new ForbiddenClassException(type);
	}
}
