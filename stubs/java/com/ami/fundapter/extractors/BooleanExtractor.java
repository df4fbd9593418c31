package com.ami.fundapter.extractors;

/**
 * Stand-in for FunDapter (not served here): gives the condition a row's view visibility follows.
 */
public interface BooleanExtractor<T> {
    boolean getBooleanValue(T item, int position);
}
