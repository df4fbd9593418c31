package com.ami.fundapter.interfaces;

import android.widget.ImageView;

/**
 * Stand-in for FunDapter (not served here): fills a row's ImageView from its item.
 */
public interface StaticImageLoader<T> {
    void loadImage(T item, ImageView view, int position);
}
