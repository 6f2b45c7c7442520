package com.obbebex.ite.common.util;

import java.util.List;

/**
 * Interface for service supplier.
 */
public interface ServiceLookup {

	/**
	 * Returns service which matches to the search parameter
	 * 
	 * @param serviceClass
	 *            service class.
	 * @return service if one was found, null if not.
	 */
	public <T> T getService(final Class<T> serviceClass);

	/**
	 * Returns service which matches to the search parameter. If service is not
	 * present, throws {@link MissingServiceException}.
	 * 
	 * @param serviceClass
	 *            service class.
	 * @return service.
	 */
	public <T> T requireService(final Class<T> serviceClass) throws MissingServiceException;

	/**
	 * Returns list of service matching to the search parameter.
	 * 
	 * @param serviceClass
	 *            service class.
	 * @return list of services.
	 */
	public <T> List<T> getServices(final Class<T> serviceClass);

	/**
	 * Returns list of service matching to the search parameter. If at least one
	 * service is not present throws {@link MissingServiceException}.
	 * 
	 * @param serviceClass
	 *            service class.
	 * @return list of services.
	 */
	public <T> List<T> requireServices(final Class<T> serviceClass) throws MissingServiceException;

}
