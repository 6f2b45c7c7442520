/*
 * Looks up an adapter that provides an id, by its numeric id.
 */
package com.obbebex.ite.model.common.api.document;

import com.obbebex.ite.model.common.api.service.IdProvider;

public interface Manager <A extends IdProvider>{
	public A getAdapter(long id);
	
}
