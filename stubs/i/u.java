/*
 * Stand-in for the shortened HTTP client interface "u" (an interceptor), as okhttp3.Interceptor has it.
 */
package i;

import java.io.IOException;

import okhttp3.Interceptor;

public interface u {
    c0 a(a_2 chain) throws IOException;

    /** Stand-in for the interceptor chain, handing each call on to okhttp3.Interceptor.Chain. */
    final class a_2 {
        private final Interceptor.Chain chain;

        a_2(Interceptor.Chain chain) {
            this.chain = chain;
        }

        public a0 a() {
            return new a0(chain.request());
        }

        public c0 a(a0 request) throws IOException {
            return new c0(chain.proceed(request.request));
        }
    }
}
