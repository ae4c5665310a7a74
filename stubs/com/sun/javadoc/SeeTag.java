/* Stands in for the JDK 8 javadoc API (tools.jar), which JDK 17 and Maven Central lack: only the members the taglet and the javadoc stand-in call. */
package com.sun.javadoc;

public interface SeeTag extends Tag {
    String label();

    String referencedClassName();

    ClassDoc referencedClass();

    MemberDoc referencedMember();

    PackageDoc referencedPackage();
}
