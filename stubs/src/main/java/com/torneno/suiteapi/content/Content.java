/* Stand-in for the host's content store: the version number that asks for the current version. */
package com.torneno.suiteapi.content;

public final class Content {
    public static final int VERSION_CURRENT = -1;

    private Content() {}
}
