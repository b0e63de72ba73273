package com.zm.h5rt.utils;

/**
 * A result or progress report: type is a status code or a percentage, msg its text.
 */
public interface CallBack {
    void deal(int type, String msg);
}
