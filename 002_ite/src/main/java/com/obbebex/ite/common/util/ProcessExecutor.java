package com.obbebex.ite.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class ProcessExecutor {
	
	public interface OutputWriter {
		public void writeOutput( String text );
	}
	
	/**
	 * Drains one process stream line by line and forwards each line, with a newline appended, to
	 * the writer of the exec that started it.
	 */
	private class ReaderThread extends Thread {
		private BufferedReader reader;
		private final OutputWriter writer = ProcessExecutor.this.writer;
		
		public ReaderThread( BufferedReader reader ) {
			this.reader = reader;
		}
		
		@Override
		public void run() {
			readerLoop( reader );
		}
		
		private void readerLoop( BufferedReader reader ) {
			String line;
			boolean fail = false;
			while ( true ) {
				// After a read error a notice is written, and after a 100 ms pause the reader
				// removes itself from the list and ends.
				if ( fail ) {
					ProcessExecutor.this.writeLine( writer, "Failed to write output" );
					try {
						Thread.sleep( 100 );
					} catch ( InterruptedException e ) {
						// the reader ends below
					}
					synchronized ( threads ) {
						threads.remove( this );
					}
					return;
				}
				
				try {
					// At end of stream the thread removes itself from the list, which is what exec
					// waits for.
					if ( ( line = reader.readLine() ) == null ) {
						reader.close();
						//remove the finished thread from the thread list
						synchronized ( threads ) {
							threads.remove( this );
						}
						return;
					}
					ProcessExecutor.this.writeLine( writer, line + "\n" );
				} catch ( IOException ioe ) {
					fail = true;
				}
			}
		}
	}

	private static ProcessExecutor instance;

	private List<Thread> threads;

	private OutputWriter writer;
	private boolean doThrowException;

	private ProcessExecutor() {
		threads = new LinkedList<Thread>();
		doThrowException = false;
	}

	public static ProcessExecutor getInstance() {
		if ( instance == null )
			instance = new ProcessExecutor();
		return instance;
	}

	/**
	 * Set this value to true, when you want an exception to be thrown if a
	 * started process ends with a non-zero return code.
	 */
	public void configureThrowExceptions( boolean doThrowException ) {
		this.doThrowException = doThrowException;
	}

	private void startThread( BufferedReader reader ) {
		ReaderThread thread = new ReaderThread( reader );
		thread.start();
		threads.add( thread );
	}

	public String exec( String program, String... arguments )
	throws IOException, InterruptedException {
		String programAndArguments = program;
		// Arguments are joined with single spaces only for the error message. The process is
		// started with each argument kept whole.
		for ( String n : arguments ) {
			programAndArguments = programAndArguments + " " + n;
		}
		String[] command = new String[arguments.length + 1];
		command[0] = program;
		System.arraycopy( arguments, 0, command, 1, arguments.length );
		return run( programAndArguments, command );
	}

	public String exec( String programAndArguments )
	throws IOException, InterruptedException {
		return run( programAndArguments, null );
	}

	/**
	 * Runs command, or programAndArguments split at whitespace when command is null, and returns
	 * its output; programAndArguments names the process in the error message.
	 */
	private String run( String programAndArguments, String[] command )
	throws IOException, InterruptedException {
		final StringBuilder sb = new StringBuilder();
		OutputWriter w = new OutputWriter() {
			@Override
			public void writeOutput( String s ) {
				sb.append( s );
			}
		};
		Process process = command == null ? exec( programAndArguments, w ) : exec( command, w );
		
		process.waitFor();
		
		// waitFor does not mean the readers are done. Polling until both have removed themselves
		// makes sure sb holds all output before it is read.
		while ( !threads.isEmpty() ) {
			Thread.sleep( 100 );
		}
		
		// The exit code is shown as eight hex digits.
		if ( process.exitValue() != 0 && doThrowException )
			throw new RuntimeException(
				String.format( "Failed to execute process '%s': %08X: %s", programAndArguments, process.exitValue(),
					sb.toString() ) );

		return sb.toString();
	}

	public synchronized Process exec( String[] programAndArguments, OutputWriter writer )
	throws IOException, InterruptedException {
		// The reader threads started here take this writer, so a later exec does not redirect
		// their output.
		this.writer = writer;
		Process process = Runtime.getRuntime().exec( programAndArguments );
		setupStreamReaders( process );
		return process;
	}

	public synchronized Process exec( String programAndArguments, OutputWriter writer )
	throws IOException, InterruptedException {
		this.writer = writer;
		Process process = Runtime.getRuntime().exec( programAndArguments );
		setupStreamReaders( process );
		return process;
	}

	private void setupStreamReaders( Process process ) {
		InputStream output = process.getInputStream();
		InputStream error = process.getErrorStream();

		// Both readers are registered while the lock is held. A reader that finishes at once
		// cannot remove itself before it has been added.
		synchronized ( threads ) {
			startThread( new BufferedReader( new InputStreamReader( output ) ) );
			startThread( new BufferedReader( new InputStreamReader( error ) ) );
		}
	}

	private void writeLine( OutputWriter writer, String s ) {
		if ( writer != null ) {
			// Output and error readers run concurrently, so their writes are serialized on the
			// writer.
			synchronized ( writer ) {
				writer.writeOutput( s );
			}
		}
	}

	/**
	 * Clearing the list also ends the wait loop in exec.
	 */
	public void stop() {
		synchronized ( threads ) {
			for ( Thread t : threads ) {
				t.interrupt();
			}
			threads.clear();
		}
	}
}
