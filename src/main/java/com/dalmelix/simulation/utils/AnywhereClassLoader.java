package com.dalmelix.simulation.utils;

/**
 * A ClassLoader that defines classes from byte code without a given class name.
 */
public class AnywhereClassLoader extends ClassLoader {
    private static final AnywhereClassLoader instance = new AnywhereClassLoader();

    public static AnywhereClassLoader getInstance() {
        return instance;
    }

    public AnywhereClassLoader() {
        super(AnywhereClassLoader.class.getClassLoader());
    }

    public Class<?> defineClassAnywhere(byte[] b, int off, int len) throws ClassFormatError {
        // A null name makes defineClass take the class name from the byte code itself. The parent
        // is the loader of this class.
        return defineClass(null, b, off, len);
    }
}
