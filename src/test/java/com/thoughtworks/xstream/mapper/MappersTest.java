package com.thoughtworks.xstream.mapper;

import static org.junit.Assert.*;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;
import com.thoughtworks.xstream.security.ExplicitTypePermission;
import com.thoughtworks.xstream.security.ForbiddenClassException;
import com.thoughtworks.xstream.security.NoTypePermission;

import org.junit.Test;

/** The app's mappers u, v, w, x wrapped around XStream's own mapper. */
public class MappersTest {

    static class Point {
        int my_x;
    }

    private static final String POINT = "com.thoughtworks.xstream.mapper.MappersTest$Point";

    /** XStream's mapper with its own type check open, so only the wrapper under test decides. */
    private static Mapper own() {
        XStream xstream = new XStream();
        xstream.addPermission(AnyTypePermission.ANY);
        return xstream.getMapper();
    }

    @Test
    public void securityMapperRefusesUntilAPermissionAllows() {
        u mapper = new u(own());
        try {
            mapper.realClass(POINT);
            fail("no permission yet");
        } catch (ForbiddenClassException expected) {
        }
        mapper.a(new ExplicitTypePermission(new Class[] {Point.class}));
        assertSame(Point.class, mapper.realClass(POINT));

        mapper.a(NoTypePermission.NONE);
        try {
            mapper.realClass(POINT);
            fail("NONE drops the earlier permissions");
        } catch (ForbiddenClassException expected) {
        }
    }

    @Test
    public void systemAttributeAliases() {
        v mapper = new v(own());
        mapper.addAliasFor("class", "kind");
        assertEquals("kind", mapper.aliasForSystemAttribute("class"));
        assertEquals("resolves-to", mapper.aliasForSystemAttribute("resolves-to"));
    }

    @Test
    public void xmlFriendlyNames() {
        x both = new x(own());
        assertEquals("com.thoughtworks.xstream.mapper.MappersTest-Point", both.serializedClass(Point.class));
        assertSame(Point.class, both.realClass("com.thoughtworks.xstream.mapper.MappersTest-Point"));
        assertEquals("my__x", both.serializedMember(Point.class, "my_x"));
        assertEquals("my_x", both.realMember(Point.class, "my__x"));

        // w maps only on reading
        w reading = new w(own());
        assertEquals(POINT, reading.serializedClass(Point.class));
        assertSame(Point.class, reading.realClass("com.thoughtworks.xstream.mapper.MappersTest-Point"));
        assertEquals("my_x", reading.realMember(Point.class, "my__x"));
    }
}
