package br.com.ralvilia.formbuilder;

/**
 * A choice of a spinner or list dialog. value is what gets stored and shown; code is the item's key.
 */
public class Option {
    public final String code;
    public final String value;

    public Option(String code, String value) {
        this.code = code;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
