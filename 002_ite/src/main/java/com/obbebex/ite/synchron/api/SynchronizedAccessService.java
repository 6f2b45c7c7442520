/*
 * Contract for proxies that run a delegate's methods either blocking or through callbacks.
 */
package com.obbebex.ite.synchron.api;

public interface SynchronizedAccessService {

	<A> A getAsynchronAccess(Class<A> asynchronInterface, Object delegate);

	<S> S getSynchronAccess(Class<S> synchronInterface, S delegate);

}
