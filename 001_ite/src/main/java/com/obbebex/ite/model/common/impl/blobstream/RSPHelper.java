package com.obbebex.ite.model.common.impl.blobstream;

import com.obbebex.ite.common.server.api.BlobController;
import com.obbebex.rsp.OutputTransferJob;
import com.obbebex.rsp.RSPInputServer;
import com.obbebex.rsp.RSPOutputServer;
import com.obbebex.rsp.TransferJob;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Server side of blob stream transfers using the RSP protocol.
 */
public class RSPHelper  {


    public RSPHelper() {
    }

    /**
     * Starts an RSPInputServer on its own thread and registers a job that copies the received
     * bytes into readStream. It then asks the controller to have the remote side connect to this
     * host and port and send the stream. The call blocks until the job has finished.
     */
    public void startDownload(BlobController controller, long streamId, OutputStream readStream) {
        RSPInputServer server = null;
        try {
            server = new RSPInputServer();
        } catch (IOException e1) {
            throw new IllegalStateException(e1);
        }
        Thread thread = new Thread(server);

        try {
            // Spawn a thread for the server itself and run it
            thread = new Thread( server, "RSPInputServer" );
            // The server thread must be running before the controller is told the port, so the
            // incoming connection is accepted.
            thread.start();

            // Create a job to do our download
            ByteArrayTransferJob job = new ByteArrayTransferJob(server.createJobIdentifier(), readStream);

            // Submit that job to the server so incoming transfers can be matched to it
            Future<Object> jobResult = server.submitJob(job);

            // Tell the client to connect to this server and start the transfer
            controller.download(streamId, job.getIdentifier(), HostInfo.getHostIP(), server.getLocalPort());

            // Wait for the job to be finalized by the server to the point
            // we have a result object
            try {
                // Unlike startUpload, a failed or interrupted wait reaches the caller as an
                // unchecked exception.
                jobResult.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            } catch (ExecutionException e) {
                throw new IllegalStateException(e);
            }

        } finally {
            // Get rid of the server
            try
            {
                // The server thread is interrupted on every exit path, whether or not the transfer
                // succeeded.
                thread.interrupt();
            }
            catch( Throwable e )
            {
                // Consume error
            }
        }
    }

    /**
     * Mirror of startDownload for the opposite direction: the remote side connects and reads
     * upstream. Failures while waiting reach the caller as IOException.
     */
    public void startUpload(BlobController controller, long streamId, InputStream upstream) throws IOException {
        RSPOutputServer clientServer = new RSPOutputServer();
        Thread thread = null;
        try {
            thread = new Thread( clientServer, "RSPOutputServer" );
            thread.start();

            // Create a job to do our upload
            ByteArrayOutputTransferJob job = new ByteArrayOutputTransferJob(
                    clientServer.createJobIdentifier(),upstream);

            // Submit that job to the server so incoming transfers can be matched to it
            Future<Object> jobResult = clientServer.submitJob(job);

            // Tell the client to connect to this server and start the transfer
            controller.upload(streamId, job.getIdentifier(), HostInfo.getHostIP(), clientServer.getLocalPort());

            // Wait for the job to be finalized by the server to the point
            // we have a result object
            try {
                jobResult.get();
            } catch (InterruptedException e) {
                // The original exception is kept as the cause.
                throw new IOException(e);
            } catch (ExecutionException e) {
                throw new IOException(e);
            }
        }
        finally {
            // Get rid of the server
            try
            {
                thread.interrupt();
            }
            catch( Throwable e )
            {
                // Consume error
            }
        }
    }

    /**
     * Receiving end of a download: the transferred bytes go into the stream the caller passed to
     * startDownload.
     */
    private static class ByteArrayTransferJob implements TransferJob {
        private final Serializable identifier;
        private final OutputStream outputStream;

        public ByteArrayTransferJob( Serializable identifier, OutputStream outputStream) {
            if( identifier == null )
                throw new NullPointerException( "identifier" );
            this.identifier = identifier;
            this.outputStream = outputStream;
        }

        @Override
        public Serializable getIdentifier() {
            return identifier;
        }

        @Override
        public synchronized void transferFrom( InputStream inputStream ) throws Exception {
            bufferTransfer(inputStream, outputStream);
        }
    }

    /**
     * Copies in 32 KiB chunks until read returns -1, then flushes and closes outputStream.
     * inputStream is left open. For 100 KiB this is at least four writes, the last of 4 KiB when
     * every read fills the buffer.
     */
    protected static void bufferTransfer(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        final int BUFF_SIZE = 32*1024;//32K
        final byte[] buffer = new byte[BUFF_SIZE];
        while( true )
        {
            synchronized( buffer )
            {
                int amountRead = inputStream.read( buffer );
                if( amountRead == -1 )
                {
                    outputStream.flush();
                    outputStream.close();
                    break;
                }
                // read may return fewer bytes than the buffer holds, so only that prefix is
                // written. A read of 0 writes nothing and the loop reads again.
                outputStream.write( buffer, 0, amountRead );
            }
        }
    }


    /**
     * The address sent to the remote side is the one InetAddress.getLocalHost resolves for this
     * machine.
     */
    private static class HostInfo
    {
        public static String getHostIP()
        {
            InetAddress host = null;
            try {
                host = InetAddress.getLocalHost();
            } catch (UnknownHostException e) {
                throw new IllegalStateException(e);
            }
            return host.getHostAddress();
        }
    }

    /**
     * OutputTransferJob that copies an InputStream to the output stream of the transfer.
     */
    private static class ByteArrayOutputTransferJob implements OutputTransferJob
    {
        private final Serializable identifier;
        private final InputStream inputStream;

        public ByteArrayOutputTransferJob( Serializable identifier, InputStream inputStream) {
            if( identifier == null )
                throw new NullPointerException( "identifier" );
            this.identifier = identifier;
            this.inputStream = inputStream;
        }

        @Override
        public Serializable getIdentifier() {
            return identifier;
        }

        /**
         * The method is synchronized, so concurrent transferTo calls on one job run one after
         * another over the same inputStream.
         */
        @Override
        public synchronized void transferTo( OutputStream ostream ) throws Exception {
            bufferTransfer(inputStream, ostream);
        }
    }
}
