/* Stand-in for the host's content store: there is no document with that id. */
package com.torneno.suiteapi.content.exceptions;

public class InvalidContentException extends Exception {
    public InvalidContentException(String message) {
        super(message);
    }
}
