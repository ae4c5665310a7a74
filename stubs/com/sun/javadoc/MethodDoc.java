/* Stands in for the JDK 8 javadoc API (tools.jar), which JDK 17 and Maven Central lack: only the members the taglet and the javadoc stand-in call. */
package com.sun.javadoc;

public interface MethodDoc extends MemberDoc {
    String signature();
}
