/*
 * Describes a file by name, int state and path, and derives a file name from the path each time
 * the path is set.
 */
package com.evvizo.newtiku.model;

public class FileEntry {

    private int state;
    private String name;
    private String path;
    private String fileName;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        // the file name keeps its leading "/"
        int start = path.lastIndexOf("/");
        fileName = path.substring(start);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This is null until setPath runs, and having no setter keeps it matched to path.
     */
    public String getFileName() {
        return fileName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
