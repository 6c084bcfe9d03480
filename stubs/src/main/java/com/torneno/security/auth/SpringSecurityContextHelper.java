/*
 * Stand-in for the host's security context. The stand-in host has a single user, the
 * administrator, so the code is run as it is.
 */
package com.torneno.security.auth;

import java.util.function.Supplier;

public final class SpringSecurityContextHelper {

    /** Code run as the administrator that may throw any exception. */
    @FunctionalInterface
    public interface RunnableWithException {
        void run() throws Exception;
    }

    private SpringSecurityContextHelper() {}

    public static void runRunnableAsAdminWithException(RunnableWithException runnable) throws Exception {
        runnable.run();
    }

    public static <T> T runAsAdmin(Supplier<T> supplier) {
        return supplier.get();
    }
}
