/* Stands in for the JDK 8 javadoc API (tools.jar), which JDK 17 and Maven Central lack: only the members the taglet and the javadoc stand-in call. */
package com.sun.tools.doclets;

import com.sun.javadoc.Tag;

public interface Taglet {
    boolean inField();

    boolean inConstructor();

    boolean inMethod();

    boolean inOverview();

    boolean inPackage();

    boolean inType();

    boolean isInlineTag();

    String getName();

    String toString(Tag tag);

    String toString(Tag[] tags);
}
