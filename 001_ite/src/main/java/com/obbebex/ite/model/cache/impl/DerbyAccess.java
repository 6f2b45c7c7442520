/*
 * Manages embedded Derby databases stored in a directory and builds JPA factories for them through
 * the EclipseLink OSGi provider. initializeFactory is the public entry point: it times the
 * synchronized initializeFactory_, which builds the JDBC URL and provider properties, creates the
 * factory and opens one EntityManager to check it, then reports the elapsed time. closeConnection
 * is the counterpart that shuts down the Derby database in the same directory through a shutdown
 * URL. Both methods form the URL the same way from the directory's absolute path, so they address
 * the same database.
 */
package com.obbebex.ite.model.cache.impl;

import com.obbebex.ite.common.util.ParameterCheck;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.util.LogHelper;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceException;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.jpa.osgi.PersistenceProvider;
import org.slf4j.Logger;

public class DerbyAccess {

	/**
	 * Does nothing when the directory does not exist, so shutting down a database that was never
	 * created raises no error; any other SQLException than the two listed codes is rethrown
	 * wrapped in a RuntimeException.
	 */
	public static void closeConnection(File derbyDirectory) {
		if (derbyDirectory.getAbsoluteFile().isDirectory()) {
			StringBuilder connectionURI = new StringBuilder();
			connectionURI.append("jdbc:derby:");
			connectionURI.append(derbyDirectory.getAbsolutePath());
			connectionURI.append(";shutdown=true");
			try {
				DriverManager.getConnection(connectionURI.toString()).close();
			} catch (SQLException ex) {
				// Error codes 45000 and 40000 are expected on a successful shutdown
				switch (ex.getErrorCode()) {
				case 45000:
				case 40000:
					break;
				default:
					throw new RuntimeException(ex);
				}
			}
		}
	}

	/**
	 * The timing and logging sit in finally, so a line is written even when creation fails; it
	 * goes to the logger when one is available and always to standard output.
	 */
	public static EntityManagerFactory initializeFactory(File derbyDirectory, Class<?> entityClass,
			String persistenceUnit) {
		long t1 = System.currentTimeMillis();
		try {
			return initializeFactory_(derbyDirectory, entityClass, persistenceUnit);
		} finally {
			long t2 = System.currentTimeMillis();
			long time = t2 - t1;
			String infoLine = generateInfoLine(time, persistenceUnit);
			Logger logger = LogHelper.getLogger();
			if (logger != null) {
				logger.info(infoLine);
			}
			System.out.println(infoLine);
		}
	}

	/**
	 * Pads the time and thread fields to fixed widths so log lines align; for 42 ms on thread
	 * "main" this gives "[42ms]" plus 7 spaces, a space, "(main)" plus 16 spaces, a space, then
	 * "Persistence Unit (unit) created.".
	 */
	protected static String generateInfoLine(long time, String persistenceUnit) {
		String timeString = Long.toString(time);
		String threadString = Thread.currentThread().getName();
		String timePart = new StringBuilder().append("[").append(timeString).append("ms]")
				.append(StringHelper.repeat(" ", 9 - timeString.length())).toString();
		String threadPart = new StringBuilder().append("(").append(threadString).append(")")
				.append(StringHelper.repeat(" ", 20 - threadString.length())).toString();
		String callPart = new StringBuilder().append("Persistence Unit (").append(persistenceUnit).append(") created.")
				.toString();
		return new StringBuilder().append(timePart).append(" ").append(threadPart).append(" ").append(callPart)
				.toString();
	}

	/**
	 * Synchronized on the class, so two callers cannot create or open databases at the same time;
	 * a missing directory is taken to mean a new database, which turns on both create=true and
	 * table generation.
	 */
	private static synchronized EntityManagerFactory initializeFactory_(File derbyDirectory, Class<?> entityClass,
			String persistenceUnit) {
		ParameterCheck.checkNull(derbyDirectory);
		ParameterCheck.checkNull(entityClass);
		ParameterCheck.checkNull(persistenceUnit);
		boolean createDatabase = !derbyDirectory.isDirectory();
		StringBuilder connectionURI = new StringBuilder();
		connectionURI.append("jdbc:derby:");
		connectionURI.append(derbyDirectory.getAbsolutePath());
		if (createDatabase) {
			connectionURI.append(";create=true");
		}

		// Derby's error log goes next to the database directory, in its parent; this sets a
		// JVM-wide system property, so the last call decides the location for every database.
		File derbyLog = new File(derbyDirectory.getParentFile(), "derby.log");
		System.setProperty("derby.stream.error.file", derbyLog.getAbsolutePath());

		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("javax.persistence.jdbc.url", connectionURI.toString());
		properties.put("javax.persistence.jdbc.driver", "org.apache.derby.jdbc.EmbeddedDriver");
		properties.put("eclipselink.logging.level", "SEVERE");

		if (createDatabase) {
			// A new database needs its tables to be created
			properties.put("eclipselink.ddl-generation", "create-tables");
			properties.put("eclipselink.ddl-generation.output-mode", "database");
		}

		// Entity classes are resolved through the caller's class loader, which matters in an OSGi
		// setting where the provider cannot see them otherwise.
		properties.put("eclipselink.classloader", entityClass.getClassLoader());

		/*
		 * The PersistenceProvider class is vendor specific. If the vendor
		 * changes it is necessary to create the EntityManagerFactory in another
		 * way.
		 */
		PersistenceProvider provider = new PersistenceProvider();
		EntityManagerFactory factory = provider.createEntityManagerFactory(persistenceUnit, properties);
		// Opening one EntityManager forces a real connection, so lock and connection failures
		// surface here rather than at first use; on failure the factory is closed before the
		// exception leaves, and a DatabaseException cause with code 4002 is reported as
		// IllegalStateException.
		try {
			EntityManager entityManager = factory.createEntityManager();
			entityManager.close();
		} catch (PersistenceException e) {
			factory.close();
			Throwable throwable = e.getCause();
			if (throwable instanceof DatabaseException) {
				DatabaseException databaseException = (DatabaseException) throwable;
				if (databaseException.getErrorCode() == 4002) {
					throw new IllegalStateException("The database is locked by another application instance.");
				}
			}
			throw e;
		}
		return factory;
	}

	private DerbyAccess() {
	}

}
