/*
 * Replaces ACRA's constant collector with one that writes each public static field of a class as a
 * "prefix.NAME=value" line and skips instance fields.
 */
package pl.droidsonroids.crashreport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * ACRA's collector of a class's constants (android.os.Build for the BUILD field), over the static fields only:
 * Robolectric adds an instance field to each Android class, which ACRA would read as a constant and stop
 * collecting the report at (a device's Build has none).
 */
@Implements(className = "org.acra.collector.ReflectionCollector")
public class ReflectionCollectorShadow {

	@Implementation
	public static String collectConstants(Class<?> someClass, String prefix) {
		final StringBuilder result = new StringBuilder();
		// getFields returns public fields only, inherited ones included.
		for (final Field field : someClass.getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			// A null or empty prefix leaves the name bare, so "MODEL=x" is written instead of
			// "BUILD.MODEL=x".
			if (prefix != null && prefix.length() > 0) {
				result.append(prefix).append('.');
			}
			result.append(field.getName()).append("=");
			try {
				result.append(field.get(null).toString());
			} catch (IllegalArgumentException e) {
				result.append("N/A");
			} catch (IllegalAccessException e) {
				result.append("N/A");
			}
			result.append("\n");
		}
		return result.toString();
	}
}
