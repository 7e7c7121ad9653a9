package com.thoughtworks.xstream.mapper;

import com.thoughtworks.xstream.security.ForbiddenClassException;
import com.thoughtworks.xstream.security.g;
import com.thoughtworks.xstream.security.m;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A class resolves only if some permission accepts it; with no permissions, every lookup throws.
 */
public class u extends s {

	private final List permissions;

	public u(r wrapped) {
		this(wrapped, (m[])null);
	}

	public u(r wrapped, m[] permissions) {
		super(wrapped);
		this.permissions = permissions == null ? new ArrayList() : new ArrayList(Arrays.asList(permissions));
	}

	public void a(m permission) {
		// Either of these two constants drops all earlier permissions.
		if (permission.equals(g.a) || permission.equals(com.thoughtworks.xstream.security.a.a)) {
			permissions.clear();
		}
		// Newest first, so it is checked before older ones.
		permissions.add(0, permission);
	}

	@Override
	public Class realClass(String elementName) {
		final Class type = super.realClass(elementName);

		for (int i = 0; i < permissions.size(); ++i) {
			m permission = (m)permissions.get(i);
			if (permission.a(type)) {
				return type;
			}
		}

		throw new ForbiddenClassException(type);
	}
}
