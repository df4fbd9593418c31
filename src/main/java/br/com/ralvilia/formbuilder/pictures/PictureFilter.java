package br.com.ralvilia.formbuilder.pictures;

/**
 * Decides which picture files, by absolute path, belong to a list.
 */
public interface PictureFilter {
    boolean allow(String path);
}
