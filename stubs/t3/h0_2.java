package t3;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in: the app's shrunk name for a method annotation that marks a result as never null. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface h0_2 {
}
