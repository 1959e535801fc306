package com.melreria;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * The custom permission that the push messages go through, built from this package name.
         */
        public static final String JPUSH_MESSAGE = "com.melreria.permission.JPUSH_MESSAGE";
    }
}
