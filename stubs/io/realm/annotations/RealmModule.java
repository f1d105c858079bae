// Stand-in for Realm's io.realm.annotations.RealmModule: Realm's native library can't load on a
// desktop JVM. Kept at run time, so RealmConfiguration.Builder.modules can check its arguments.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface RealmModule {
    boolean library() default false;

    Class<?>[] classes() default {};
}
