package com.obbebex.ite.common.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CompressionHelper
{
	private CompressionHelper(){}
	
	/**
	 * getBytes uses the platform default charset, as does deCompress; a round trip is exact only
	 * when both sides use the same default.
	 */
	public static byte[] compress(String text) throws Exception
	{
		byte output[] = null;
		//Compressor with default compression level
		Deflater compresser = new Deflater();

		//Give the compressor the data to compress
		compresser.setInput(text.getBytes());
		compresser.finish();

		//Create an expandable byte array to hold the compressed data.
		//You cannot use an array that's the same size as the original 
		//because there is no guarantee that the data will compress.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		
		//Compress the data
		int count;
		// finish was called, so deflate returns 0 only once all output is drained.
		while((count = compresser.deflate(buffer, 0, 1024))!=0){
			baos.write(buffer, 0, count);
		}
		
		compresser.end();
		output = baos.toByteArray();
		
		//Get the compressed data
		return output;
	}
	
	public static String deCompress(byte[] data) throws Exception
	{
		String text = null;
		Inflater decompresser = new Inflater();

		//Give the decompressor the data to decompress
		decompresser.setInput(data,0,data.length);

		byte[] buffer = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		long writenbefore = 0;
		//Decompress the data
		try {
		while(decompresser.inflate(buffer, 0, 1024)!=0){
			long bytesWritten = decompresser.getBytesWritten();
			// getBytesWritten is cumulative; totals 1024 then 1500 write 476 bytes.
			baos.write(buffer, 0, (int) (bytesWritten -writenbefore));
			writenbefore = bytesWritten;
		}
		
		} finally {
		decompresser.end();
		}
		
		text = new String(baos.toByteArray());
		
		return text;
	}
}
