package com.eltefen.codebhak.init;

/**
 * Name and size of one file. Neither changes after construction.
 */
public class FileEntry {

    private String name;
    private int size;

    public FileEntry(String name, int size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }
}
