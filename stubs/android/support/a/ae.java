/*
 * Stand-in for android.support.a.ae, an obfuscated support-library annotation that no served
 * package holds under this name. The code puts it on parameters as a marker (it reads as
 * NonNull); it has no elements and does nothing.
 */
package android.support.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.PARAMETER)
public @interface ae {
}
