/* Stand-in for the host's content store: a document has no such version. */
package com.torneno.suiteapi.common.exceptions;

public class InvalidVersionException extends Exception {
    public InvalidVersionException(String message) {
        super(message);
    }
}
