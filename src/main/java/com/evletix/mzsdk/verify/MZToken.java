package com.evletix.mzsdk.verify;

/** The verified account of a login, as the deprecated onAuthResult hands it on. */
public class MZToken {
}
