/*
 * Tests of mapper wrappers in XStream's mapper package, each built around a mapper whose own
 * permission check allows any type. TypePermissionMapper refuses a class name until a permission
 * admits it, and NONE makes it refuse again. SystemAttributeAliasMapper renames system attributes.
 * The XmlFriendly mappers turn '$' into '-' and double '_' in names; the read-write mapper does
 * this both ways, the reading mapper only when decoding.
 */
package com.thoughtworks.xstream.mapper;

import static org.junit.Assert.*;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;
import com.thoughtworks.xstream.security.ExplicitTypePermission;
import com.thoughtworks.xstream.security.ForbiddenClassException;
import com.thoughtworks.xstream.security.NoTypePermission;

import org.junit.Test;

/** The app's own mappers, each wrapped around XStream's mapper. */
public class MappersTest {

    /**
     * A nested class gives a name with '$', and the field's underscore tests the escaping of
     * member names.
     */
    static class Point {
        int my_x;
    }

    /**
     * The binary name of Point, as Class.getName returns it.
     */
    private static final String POINT = "com.thoughtworks.xstream.mapper.MappersTest$Point";

    /** XStream's mapper with its own type check open, so only the wrapper under test decides. */
    private static Mapper own() {
        XStream xstream = new XStream();
        xstream.addPermission(AnyTypePermission.ANY);
        return xstream.getMapper();
    }

    @Test
    public void securityMapperRefusesUntilAPermissionAllows() {
        TypePermissionMapper mapper = new TypePermissionMapper(own());
        try {
            mapper.realClass(POINT);
            fail("no permission yet");
        } catch (ForbiddenClassException expected) {
        }
        // The permission names exactly Point, and after it the lookup returns that class.
        mapper.addPermission(new ExplicitTypePermission(new Class[] {Point.class}));
        assertSame(Point.class, mapper.realClass(POINT));

        mapper.addPermission(NoTypePermission.NONE);
        try {
            mapper.realClass(POINT);
            fail("NONE drops the earlier permissions");
        } catch (ForbiddenClassException expected) {
        }
    }

    @Test
    public void systemAttributeAliases() {
        SystemAttributeAliasMapper mapper = new SystemAttributeAliasMapper(own());
        mapper.addAliasFor("class", "kind");
        assertEquals("kind", mapper.aliasForSystemAttribute("class"));
        // A system attribute with no alias comes back unchanged.
        assertEquals("resolves-to", mapper.aliasForSystemAttribute("resolves-to"));
    }

    @Test
    public void xmlFriendlyNames() {
        XmlFriendlyReadWriteMapper both = new XmlFriendlyReadWriteMapper(own());
        // The '$' of the nested class name is written as '-'.
        assertEquals("com.thoughtworks.xstream.mapper.MappersTest-Point", both.serializedClass(Point.class));
        assertSame(Point.class, both.realClass("com.thoughtworks.xstream.mapper.MappersTest-Point"));
        // A single underscore is written doubled.
        assertEquals("my__x", both.serializedMember(Point.class, "my_x"));
        assertEquals("my_x", both.realMember(Point.class, "my__x"));

        // XmlFriendlyReadingMapper maps only on reading
        XmlFriendlyReadingMapper reading = new XmlFriendlyReadingMapper(own());
        // On writing, the reading mapper keeps the '$' name. On reading, it still decodes '-' and
        // '__'.
        assertEquals(POINT, reading.serializedClass(Point.class));
        assertSame(Point.class, reading.realClass("com.thoughtworks.xstream.mapper.MappersTest-Point"));
        assertEquals("my_x", reading.realMember(Point.class, "my__x"));
    }
}
