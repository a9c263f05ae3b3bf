/*
 * Static helpers over reflection and the current call stack. findConstructor loads a class by
 * name, which runs its static initializers, and picks the first declared constructor whose
 * parameter list matches exactly. getSuperTypes walks superclasses and interfaces recursively into
 * one set. getCaller and isCalledFrom each capture the stack with a new Throwable and scan its
 * frames from the innermost outward, using startsWithAny and containsAny as their class-name
 * tests. No state is kept between calls.
 */
package com.splunk.mint.util;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;

/**
  * This class provides some utility functions for reflection and stack inspection.
  */
public final class ReflectionUtils {

    /**
     * Finds a Constructor for the specified class and parameter type
     * signature, returning null if there is no instance of that Constructor
     * on the given class.
     * 
     * @param className fully qualified name of the class
     * @param parameterTypes list of parameters to be supplied to constructor
     * @return the matching constructor or null
     * @throws ClassNotFoundException if the class cannot be found
     */
    public static Constructor<?> findConstructor(final String className, final Class<?>[] parameterTypes) throws ClassNotFoundException {
        // Declared constructors include non-public ones. The first one whose parameter types match
        // exactly, in order, is returned.
        for (final Constructor<?> constructor : Class.forName(className).getDeclaredConstructors()) {
            // Only constructors with the same parameter count are compared element by element.
            final Class<?>[] constructorParameterTypes = constructor.getParameterTypes();
            if (constructorParameterTypes.length == parameterTypes.length) {
                boolean match = true;
                // A mismatch sets match to false but the loop still runs to the end; the result is
                // the same as stopping early.
                for (int i = 0; i < constructorParameterTypes.length; i++) {
                    // Types are compared with equals, so int.class never matches Integer.class and
                    // a subclass never matches its supertype.
                    if (!constructorParameterTypes[i].equals(parameterTypes[i])) {
                        match = false;
                    }
                }
                if (match) {
                    return constructor;
                }
            }
        }
        // Null is also the result for an empty parameterTypes array when the class declares no
        // no-argument constructor.
        return null;
    }
    

    /**
     * Find all the super classes (including interfaces).
     * 
     * <p>There's no value in returning java.lang.Object as every class is
     * implicitly this.
     * 
     * @param clazz a class (or interface)
     * @return all the super classes of clazz (including clazz itself),
     * excluding Object.class.
     */
    public static Set<Class<?>> getSuperTypes(final Class<?> clazz) {
        // A fresh set is made on each call and the recursive results are merged into it. Example:
        // for class C extends B implements I, the result is {C, B, I} plus the supertypes of B and
        // I, never Object.
        final Set<Class<?>> typeAndInterfaces = new HashSet<Class<?>>();
        // Recursion ends at null, which is what interfaces and Object give as superclass, and at
        // Object itself.
        if (clazz != null && !clazz.equals(Object.class)) {
            typeAndInterfaces.add(clazz);
            // The set merges interfaces reached along more than one path, so each type appears
            // once.
            typeAndInterfaces.addAll(getSuperTypes(clazz.getSuperclass()));
            for (final Class<?> aClass : clazz.getInterfaces()) {
                typeAndInterfaces.addAll(getSuperTypes(aClass));
            }
        }
        return typeAndInterfaces;
    }

    /**
     * Finds the actual caller, stripping off stack elements for the classes
     * in the list of ignored prefixes
     * @param ignoredPrefixes list of prefixes to be ignored 
     * @return String of the class name, method name and line number 
     * the caller is running at, or null if every element was ignored
     */
    public static String getCaller(final String[] ignoredPrefixes) {
        // The first frame is this method itself. The prefixes must cover this class, or this
        // method is what gets reported.
        final StackTraceElement[] ste = (new Throwable()).getStackTrace();
        // Index 0 is the innermost frame, so the first frame that is not ignored is the nearest
        // caller outside the ignored prefixes.
        for (int i = 0; i < ste.length; i++) {
            final StackTraceElement elem = ste[i];
            if (! startsWithAny(elem.getClassName(), ignoredPrefixes)) {
                // The line number is negative when the frame carries no line information.
                return elem.getClassName() + "." + elem.getMethodName() + ":" + elem.getLineNumber();
            }
        }
        // Also reached when the stack trace is empty, which the JVM may give when it omits frames.
        return null;
    }

    /**
     * Determines whether a method was called somewhere along the stack
     * from any of a list of classes.
	 *
     * @param classnames list of class name fragments to look for
     * @return true if any stack element's class name contains one of the fragments
     */
    public static boolean isCalledFrom(final String[] classnames) {
        // An empty fragment array matches no frame, so the result is false.
        boolean found = false;
        // This class is on the stack too, so a fragment that occurs in its name always yields
        // true.
        final StackTraceElement[] ste = (new Throwable()).getStackTrace();
        // Frames are scanned innermost first, and the first hit ends the scan.
        for (int i = 0; i < ste.length; i++) {
            final StackTraceElement elem = ste[i];
            if (containsAny(elem.getClassName(), classnames)) {
                found = true;
                break;
            }
        }
        if (found) {
            return true;
        }

        return false;
    }

    /**
     * This is a substring match anywhere in the class name. An empty fragment array gives false.
     */
    private static boolean containsAny(final String classCalled, final String[] classnames) {
        // A null fragment makes contains throw NullPointerException.
        boolean found = false;
        for (final String classname : classnames) {
            if (classCalled.contains(classname)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * This is a prefix match, unlike the substring match above. An empty prefix array ignores
     * nothing.
     */
    private static final boolean startsWithAny(final String whoMeans, final String[] strings) {
        boolean found = false;
        for (final String string : strings) {
            if (whoMeans.startsWith(string)) {
                found = true;
                break;
            }
        }
        return found;
    }

}
