/* Stand-in for the host's content store: a checked error that the stand-in never raises. */
package com.torneno.suiteapi.common.exceptions;

public class PrivilegeException extends Exception {
}
