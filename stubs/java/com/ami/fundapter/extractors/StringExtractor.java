package com.ami.fundapter.extractors;

/**
 * Stand-in for FunDapter (not served here): gives the text a row shows in one TextView.
 */
public interface StringExtractor<T> {
    String getStringValue(T item, int position);
}
