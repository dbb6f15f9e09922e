package it.taldalor.utils;

/**
 * Hands a value chosen in a reader view (a 1-based page) back to the reader.
 */
public interface ClickCallBackInterface<T> {

    void onClickCallBack(T value);
}
