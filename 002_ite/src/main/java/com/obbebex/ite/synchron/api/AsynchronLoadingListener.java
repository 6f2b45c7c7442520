/*
 * Callback whose loaded method receives the value an asynchronous proxy call produced.
 */
package com.obbebex.ite.synchron.api;

public interface AsynchronLoadingListener<T> {

	void loaded(T t);

}
