/*
 * Stand-in for com.google.firebase.firestore.IgnoreExtraProperties. The stand-in mapper ignores
 * unknown stored keys for every class, so this only marks the class.
 */
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
