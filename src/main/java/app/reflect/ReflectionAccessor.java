package app.reflect;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectionAccessor {
    /**
     * Chosen once when the class loads: the legacy accessor when the major Java version is below 9, the modern one
     * otherwise.
     */
    public static final ReflectionAccessor instance = JavaVersion.getMajorJavaVersion() < 9 ? new LegacyReflectionAccessor() : new ModernReflectionAccessor();

    public abstract void makeAccessible(AccessibleObject accessibleObject);
}
