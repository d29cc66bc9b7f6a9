/*
 * Stand-in for the shortened HTTP client interface "f_2" (a call's callback), as okhttp3.Callback has it.
 */
package i;

import java.io.IOException;

public interface f_2 {
    void a(e_2 call, c0 response) throws IOException;

    void a(e_2 call, IOException e);
}
