// Stand-in for Realm's io.realm.annotations.Ignore: Realm's native library can't load on a desktop
// JVM. A field marked with it is not stored, queried or copied by copyFromRealm.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
