// Replaces the outside annotation oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;
// only the member the project uses is here.
package oracle.adf.share.codesharing.audit.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class, field or method that a code-sharing audit would flag (a mutable static field, a
 * static initializer, ...) as checked and safe to share between applications. It changes nothing
 * at run time; it is kept in the class files for audit tools.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface CodeSharingSafe {

    /** The kind of audit finding that was checked, e.g. "MutableStaticField". */
    String value();
}
