package com.evvizo.newtiku.model;

/**
 * Element type of an unused list in HomePageFragment; no member is used.
 */
public class CourseCategory {
}
