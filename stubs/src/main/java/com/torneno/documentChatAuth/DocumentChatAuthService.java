/* Stand-in for the host's document chat authorisation service; nothing is called on it. */
package com.torneno.documentChatAuth;

public interface DocumentChatAuthService {
}
