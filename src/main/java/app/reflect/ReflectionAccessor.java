package app.reflect;

import com.google.gson.internal.k_2;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectionAccessor {
    /**
     * Chosen once when the class loads: the legacy accessor when k_2.a is below 9, the modern one
     * otherwise.
     */
    public static final ReflectionAccessor instance = k_2.a < 9 ? new LegacyReflectionAccessor() : new ModernReflectionAccessor();

    public abstract void makeAccessible(AccessibleObject accessibleObject);
}
