/*
 * Documented marker annotation with no members, visible at runtime.
 */
package com.quanelia.klib.extension;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Application{
}
