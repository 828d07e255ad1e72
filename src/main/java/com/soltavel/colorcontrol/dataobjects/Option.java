package com.soltavel.colorcontrol.dataobjects;

/**
 * One entry of the file browser: its name, a description ("Folder", "Parent Directory" or the
 * file size) and its absolute path. Entries sort by name, ignoring case.
 */
public class Option implements Comparable<Option> {

    private final String name;
    private final String data;
    private final String path;

    public Option(String name, String data, String path) {
        this.name = name;
        this.data = data;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int compareTo(Option o) {
        return name.compareToIgnoreCase(o.getName());
    }
}
