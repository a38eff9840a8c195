package com.zalretec;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads UiBotJavaBridgeImpl and its libraries from the jars of an implementation folder
 */
public class ImplementationClassLoader extends URLClassLoader {

    /**
     * Uses URLClassLoader's default delegation: the parent is asked before the jars.
     */
    public ImplementationClassLoader(URL[] jars, ClassLoader parent) {
        super(jars, parent);
    }
}
