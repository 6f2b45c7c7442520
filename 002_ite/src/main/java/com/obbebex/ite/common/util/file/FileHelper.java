package com.obbebex.ite.common.util.file;

import com.obbebex.ite.common.util.ConfigurationFolderHelper;
import com.obbebex.ite.common.util.DateFormatHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Useful class to support file processing from Java. 
 * 
 */
public class FileHelper {

	/** Constant: TXT */
	public static final String FILEEXTENSION_TXT = "TXT";
	/** Constant: HTML */
	public static final String FILEEXTENSION_HTML = "HTML";
	/** Constant: HTM */
	public static final String FILEEXTENSION_HTM = "HTM";
	/** Constant: XML */
	public static final String FILEEXTENSION_XML = "XML";
	/** Constant: RTF */
	public static final String FILEEXTENSION_RTF = "RTF";
	/** Constant: PROPERTIES */
	public static final String FILEEXTENSION_PROPERTIES = "PROPERTIES";
	/** Constant: DOC */
	public static final String FILEEXTENSION_DOC = "DOC";
	/** Constant: PDF */
	public static final String FILEEXTENSION_PDF = "PDF";
	/** Constant: EVL */
	public static final String FILEEXTENSION_EVL = "EVL";
	/** Constant: DBG */
	public static final String FILEEXTENSION_DBG = "DBG";
	/** Constant: PRC */
	public static final String FILEEXTENSION_PRC = "PRC";
	
	/**
	 * In prepareReportsFile this limit applies to the full path string, including the workspace
	 * folder and "/reports/", not just the file name.
	 */
	private static final int MAX_FILE_NAME_LENGTH = 250;
	
	
	// mime type to file extension
    public static final Map<String,String> mimeTypes  = new HashMap<String,String>();
    static {
        mimeTypes.put("application/x-compressed",       "zip");
        mimeTypes.put("application/zip",                "zip");
        mimeTypes.put("multipart/x-zip",                "zip");
        mimeTypes.put("application/x-zip-compressed",   "zip");
        mimeTypes.put("application/xml",                "xml");
        mimeTypes.put("text/xml",                       "xml");
        mimeTypes.put("text/plain",                     "txt");
        mimeTypes.put("application/plain",              "text");
        mimeTypes.put("text/plain",                     "text");
        mimeTypes.put("application/gnutar",             "tgz");
        mimeTypes.put("application/x-compressed",       "tgz");
        mimeTypes.put("image/tiff",                     "tif");
        mimeTypes.put("image/x-tiff",                   "tif");
        mimeTypes.put("image/png",                      "png");
        mimeTypes.put("text/html",                      "htm");
        mimeTypes.put("image/png",                      "png");
        mimeTypes.put("image/gif",                      "gif");
        mimeTypes.put("image/jpeg",                     "jpg");
    }

    
    
	/**
	 * Used to turn Strings to make them ready for creating files.
	 *
	 * <p>A Description (Behavior Description type) could have a name, so
	 * directories and filenames are formed from names, but they are subject
	 * to more restricted File Naming rules.</p><br />
	 *
	 * <p>Convert strings to a simpler case, but split words up with '_'.<br />
	 * To do this it does the followings:
	 * <ul>
	 * <li>Allows [A-Za-z0-9]</li>
	 * <li>Allows all '.' and '_' to stand</li>
	 * <li>Replaces all - by a '_'</li>
	 * <li>replaces all spaces to '_'</li>
	 * <li>drops all other characters</li>
	 * </ul>
     * </p>
     * 
     * @param s source string to convert
     * @return converted string
	 */
	public static String escape(final String s) {
		// Letters and digits are kept, '.' and '_' are kept, '-' and ' ' become '_', and
		// everything else is dropped. Example: "My-File v2.txt" becomes "My_File_v2.txt" and
		// "a/b:c" becomes "abc". An empty string gives an empty string.
		StringBuilder sb = new StringBuilder();
		boolean lastWordStart = true;

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			if ((c >= '0') && (c <= '9')) {
				sb.append(c);
				if (lastWordStart) {
					lastWordStart = false;
				}

			} else if ((c == '.') || (c == '_')) {
				sb.append(c);
				if (lastWordStart) {
					lastWordStart = false;
				}

			} else if (c == '-') {
				sb.append('_');

			} else if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'))) {
				if (lastWordStart) {
					sb.append(c);
					lastWordStart = false;
				} else {
					sb.append(c);
				}

			} else if (c == ' ') {
				lastWordStart = true;
				sb.append('_');

			}

		}
		return sb.toString();
	}

    /**
     * Returns the extension of the file in parameter.
     * @param filename String File to scann
     * @return String extension
     */
    public static String findExtension (final String filename){
    	if(filename == null){
    		return "";
    	}
        // split removes trailing empty parts. Examples: "report.final.txt" gives "TXT", "README"
        // gives "README", "a." gives "A", and a name made only of dots yields no parts, so the
        // method returns null.
        List<String> splitted = Arrays.asList(filename.toUpperCase().split("\\."));
        
        if(splitted == null){
        	return "";
        }
        
        int len = splitted.size();
        String fileExtension = "";
        if(len>0){
            fileExtension = splitted.get(len-1);
        }
        else{
            return null;
        }
        return fileExtension;
    }

    /**
     * Returns the name of the file without its extension, in upper case.
     * @param filename String
     * @return String file name
     */
    public static String getNameWithoutExtension(final String filename){
        
        // The first dot-separated part is returned. Examples: "archive.tar.gz" gives "ARCHIVE",
        // and ".hidden" gives "" because a leading empty part is kept.
        List<String> splitted = Arrays.asList(filename.toUpperCase().split("\\."));
        
        int len = splitted.size();
        String fileExtension = "";
        if(len>0){
            fileExtension = splitted.get(0);
        }
        else{
            return null;
        }
        return fileExtension;
    }
    
    /**
     * Returns the name of the file without its extension, 
     * this method is NOT case insensitive.
     * 
     * @param filename
     * @return String file name
     */
    public static String getNameWithoutExtension2(final String filename){
    	
        // Same split as getNameWithoutExtension, but the case of the name is preserved. Example:
        // "Archive.tar.gz" gives "Archive".
        List<String> splitted = Arrays.asList(filename.split("\\."));
        
        int len = splitted.size();
        String fileExtension = "";
        if(len>0){
            fileExtension = splitted.get(0);
        }
        else{
            return null;
        }
        return fileExtension;
    }

    /**
     * Tries to determine whether a text file is in DOS or Unix format by
     * scanning a block of characters read after the first line for a
     * newline or carriage return marker.
     * @param filePath 
     * @return "DOS" or "UNIX"
     */
	public static String DOSorUnix(final String filePath) {

		FileReader fr = null;
		BufferedReader br = null;
		BufferedReader brtemp = null;

		try {
			fr = new FileReader(filePath);
			br = new BufferedReader(fr);
			brtemp = new BufferedReader(new FileReader(filePath));
			String firstLine = brtemp.readLine();
			if (firstLine == null) {
				return "No DOS or Unix end of line marker found!";
			}
			int firstLineLength;
			firstLineLength = firstLine.length();
			char[] cbuf = new char[firstLineLength + 4];
			br.read(cbuf, 0, firstLineLength + 4);
			for (int i = 0; i < cbuf.length; i++) {
				System.out.println(cbuf);
			}
			System.out.println("The length is " + cbuf.length);

			for (int i = 0; i < cbuf.length - 1; i++) {

				char nextChar = cbuf[i + 1];
				if (nextChar == '\n') {
					return "UNIX";
				} else if (nextChar == '\r') {
					return "DOS";
				}
			}

			return "No DOS or Unix end of line marker found!";

		} catch (IOException e) {
			System.out.println("There was a problem reading the file.");
			e.printStackTrace();
			return "No end of file marker found!";
		} finally {
			close(fr);
			close(br);
			close(brtemp);
		}
	}

	/**
	 * Close the closable.If an exception occurs silent it.
	 * 
	 * @param coseable
	 *            This could be, for example, a stream.
	 **/
	private static void close(final Closeable coseable) {
		if (coseable != null) {
			try {
				coseable.close();
			} catch (IOException e) {
				// Nothing to do here.

			}
		}
	}

	/**
	 * Return the content of the file in parameter.
	 * 
	 * @param aFile
	 *            File to process
	 * @return contents String representing the content of the file
	 **/
	public static String getContents(final File aFile) {
		
		// A missing or null file yields this placeholder text rather than null. If an IOException
		// occurs, the lines read so far are still returned.
		if((aFile == null) || (!aFile.exists())){
			return "<File not available>";
		}
		StringBuilder contents = new StringBuilder();

		try {
			// use buffering, reading one line at a time
			BufferedReader input = new BufferedReader(new InputStreamReader(
					new FileInputStream(aFile), "UTF8"));
			try {
				String line = null; // not declared within while loop
				/*
				 * readLine is a bit quirky : it returns the content of a line
				 * MINUS the newline. it returns null only for the END of the
				 * stream. it returns an empty String if two newlines appear in
				 * a row.
				 */
				while ((line = input.readLine()) != null) {
					contents.append(line);
					// Every line, the last one included, ends with the platform separator, so
					// original line endings are replaced and a final separator is added even if
					// the file had none.
					contents.append(System.getProperty("line.separator"));
				}
			} finally {
				input.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return contents.toString();
	}
	
	/**
	 * Fills the file with the contents. Overwrites previous content.
	 *
	 * @param aFile is an existing file which can be written to.
	 * @param aContents contents to setup file with.
	 * @throws IllegalArgumentException if param's do not comply.
	 * @throws FileNotFoundException if the file does not exist.
	 * @throws IOException if problem encountered during write.
	 */
	public static void setContents(final File aFile, final String aContents)
	throws FileNotFoundException, IOException {
		if (aFile == null) {
			throw new IllegalArgumentException("File should not be null.");
		}
		if (!aFile.exists()) {
			throw new FileNotFoundException ("File does not exist: " + aFile);
		}
		if (!aFile.isFile()) {
			throw new IllegalArgumentException("Should not be a directory: " + aFile);
		}
		// All checks run before the file is opened, so only an existing, writable, regular file is
		// ever overwritten; no file is created here.
		if (!aFile.canWrite()) {
			throw new IllegalArgumentException("File cannot be written: " + aFile);
		}
		//use buffering
		Writer writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(aFile), "UTF-8"));
		try {
			writer.write( aContents );
		}
		finally {
			writer.close();
		}
	}
	
	/**
	 * Fills the file with the contents. Overwrites previous content.
	 *
	 * @param aFile is an existing file which can be written to.
	 * @param aContents contents to setup file with.
	 * @throws IllegalArgumentException if param's do not comply.
	 * @throws FileNotFoundException if the file does not exist.
	 * @throws IOException if problem encountered during write.
	 */
	public static void setContents(final File aFile, final byte[] aContents)
	throws FileNotFoundException, IOException {
		if (aFile == null) {
			throw new IllegalArgumentException("File should not be null.");
		}
		if (!aFile.exists()) {
			throw new FileNotFoundException ("File does not exist: " + aFile);
		}
		if (!aFile.isFile()) {
			throw new IllegalArgumentException("Should not be a directory: " + aFile);
		}
		if (!aFile.canWrite()) {
			throw new IllegalArgumentException("File cannot be written: " + aFile);
		}
		
		OutputStream out = null;
		
		try {			
			out = new FileOutputStream(aFile);
			
			out.write(aContents);
			
		}
		finally {
			try {
				if(out != null) {
					out.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				// A failure to close is reported as an IllegalArgumentException instead of an
				// IOException.
				throw new IllegalArgumentException("File cannot be closed: " + aFile);
			}
		}
	}
	
	/**
	 * Returns the contents of the file as an array of lines.
	 * The extra line feeds are not included.
	 * 
	 * @param aFile is a file which already exists and can be read.
	 * @return contents of an existing file.
	 */
	public static String[] getContentByLines(final File aFile) {
		List<String> lines = new ArrayList<String>();

		try {
			// use buffering, reading one line at a time
			// FileReader always assumes default encoding is OK!
			BufferedReader input =  new BufferedReader(new FileReader(aFile));
			try {
				String line = null; //not declared within while loop
				/*
				 * readLine is a bit quirky :
				 * it returns the content of a line MINUS the newline.
				 * it returns null only for the END of the stream.
				 * it returns an empty String if two newlines appear in a row.
				 */
				while (( line = input.readLine()) != null){
					lines.add(line);
				}
			}
			finally {
				input.close();
			}
		}
		catch (IOException ex){
			ex.printStackTrace();
			// Any read error yields an empty array, the same result as an empty file.
			return new String[0];
		}
		
		String[] result = new String[lines.size()];
		lines.toArray(result);
		
		return result;
	}
	
	/**
	 * Create a folder if it doesn't exists.
	 * @param file String folder to check and create
	 * @return true if folder or directory exists.
	 */
	public static boolean checkAndCreateFolder(final String file) {
		if(file == null){
			return false;
		}
		File f = new File(file);
		if ((f != null) && (!f.isDirectory())) {
			// mkdirs returns false if creation fails or if the path exists as a regular file, so a
			// plain file at this path gives false.
			return f.mkdirs();
		}
		if(f != null){
			return true;
		}
		
		return false;
	}

	/**
	 * Lists the files of the specified folder.
	 * 
	 * @param sourceFolder
	 *            path of the folder to list
	 * @return array of files, or null if the folder does not exist
	 */
	public static File[] getFileNames(final String sourceFolder) {
		File file = new File(sourceFolder);
		if ((file.exists()) && (file.isDirectory())) {
			// listFiles can still return null if the directory cannot be read.
			return file.listFiles();
		}

		return null;
	}
	
	/**
	 * Remove file from file system.
	 * @param fileToDelete String file 
	 */
	public static void removeFile(final String fileToDelete) {
		if(fileToDelete == null){
			return;
		}
		FileHelper.removeFile(new File(fileToDelete));
	}
	
	/**
	 * Remove file from file system.
	 * @param fileToDelete File to delete
	 */
	public static void removeFile(final File fileToDelete) {
		if(fileToDelete == null){
			return;
		}
		// Only regular files are deleted; the directory tree remains in place, emptied of files.
		if ((fileToDelete.exists()) && (fileToDelete.isDirectory())) {
			File[] filesToDelete = getFileNames(fileToDelete.getAbsolutePath());
			for (File f : filesToDelete) {
				removeFile(f.getAbsolutePath());
			}
		} else if ((fileToDelete.exists()) && (fileToDelete.isFile())) {
			fileToDelete.delete();
		}

	}

	/**
	 * Create a directory if it does not exists already.
	 * @param targetfolder
	 */
	public static void createDirectory(final String targetfolder) {
		File f = new File(targetfolder);

		// Nothing is done if the path already exists, even as a regular file.
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * Find a file under a tree recursively (any level of subdirectories). If
	 * multiple files with same name in different levels, only finds the first
	 * one on crawling path.
	 * 
	 * @param fileName
	 *            - name of the file to be located
	 * @param absoluteTargetPath
	 *            - strating path for crawling
	 * @return the found file, or null if none was found
	 */
	public static File findFile(final String fileName,
			final String absoluteTargetPath) {
		if ((fileName != null) && (absoluteTargetPath) != null) {
			File file = new File(absoluteTargetPath);
			if (file.exists()) {

				if (file.isDirectory()) {
					File[] files = file.listFiles();
					for (File f : files) {
						file = f;
						if (f.isDirectory()) {
							// Directories whose names begin with '.' are not searched.
							if (!f.getName().startsWith(".")) {
								// The recursive call returns either a file whose name already
								// matched or null, so the name check below accepts a found file
								// directly.
								file = findFile(fileName, f.getAbsolutePath());
							}
						}
						if ((file != null) && !file.isDirectory()) {
							// Names match case-insensitively inside directories, but exactly when
							// absoluteTargetPath itself names a file.
							if (file.getName().toLowerCase()
									.equals(fileName.toLowerCase())) {
								return file;
							}
						}
					}
				} else {
					if (file.getName().equals(fileName)) {
						return file;
					}
				}
			}
		}

		return null;
	}
	
	/**
	 * Returns all files in passed parameter directory,
	 * if recursive param is true then it will return file list of the specified folder and its subfolders.
	 * 
	 * @param file
	 *            File directory to check
	 * @param recursive
	 *            If true, it will return file list of the specified folder and
	 *            its subfolders
	 * @return List<File> of found subfiles
	 */
	public static List<File> getFiles(final File file, final boolean recursive) {
		if (file == null) {
			return Collections.<File> emptyList();
		}
		List<File> fileEntries = new ArrayList<File>();

		if (file.isDirectory()) {
			File[] files = file.listFiles();
			
			if (recursive) {
				
			
				// Directories themselves are never added; the list holds only files, from any
				// depth.
				for (File f : files) {
					List<File> filesRecursive = getFiles(f, recursive);
					if (filesRecursive != null) {
						fileEntries.addAll(filesRecursive);
					}
				}
				return fileEntries;
			}
			for (File f : files) {
				if (f.isFile()) {
					fileEntries.add(f);
				}
			}
		} else {
			// A path that is not a directory, including one that does not exist, comes back as a
			// one-element list.
			fileEntries.add(file);
		}
			
		return fileEntries;
	}
	
	/**
	 * Similar to File.mode()
	 * while File.mode is on the same driver it can only just be
	 * used if the file exists  src &  dest
	 * if the files are on different drivers it will copy and 
	 * delete the original file.
	 * 
	 * @param file
	 * 			File name to copy.
	 * 
	 * @param directoryname
	 * 			The path to copy
	 * 
	 * @param newName
	 * 			The new name of the file
	 * 
	 * @return the new path of file
	 * 
	 * @throws IOException
	 * 		if the file can't be moved
	 */
	public static String moveTo(final String file, final String directoryname, final String newName) throws IOException {
		File f = moveTo(new File(file), directoryname, newName);
		return f.getAbsolutePath();
	}
	
	/**
	 * Similar to File.mode()
	 * while File.mode is on the same driver it can only just be
	 * used if the file exists  src &  dest
	 * if the files are on different drivers it will copy and 
	 * delete the original file.
	 * 
	 * @param file
	 * 			File name to copy.
	 * 
	 * @param directoryname
	 * 			The path to copy
	 * 
	 * @param newName
	 * 			The new name of the file
	 * 
	 * @return the new path of file
	 * 
	 * @throws IOException
	 * 		if the file can't be moved
	 */
	public static File moveTo(final File file, final String directoryname, final String newName) throws IOException {
		// With no target directory or no file, nothing is moved and the argument is returned
		// unchanged.
		if ((directoryname == null) || (file == null)) {
			return file;
		}
		
		File dir = new File(directoryname);
		File newFile = new File(dir, newName);
		
		boolean success = file.renameTo(newFile);

		// renameTo can fail, for example across file systems. The copy runs before the delete, so
		// if copying throws, the source is still in place.
		if(success == false) {
			// try to copy the file
			FileSystemUtils.copyFile(file, newFile);
			// delete the source file
			if (!FileSystemUtils.delete(file)) {
				throw new IOException(file.getPath() + ": (could not delete file)");
			}
		}
		
		return newFile;
	}

	/**
	 * Returns string date string of local Time.
	 * @return format "yyyy-mm-dd_hh-MM-ss"
	 */
	public static String generateTimeStampLocalTime() {
		Calendar cal = DateFormatHelper.getCurrentLocalTimeCalendar();
		return generateTimeStamp(cal);
	}

	/**
	 * The output format of the time stamp
	 * @return "yyyy-mm-dd_hh-MM-ss"
	 */
	public static String generateTimeStamp() {
		Calendar cal = DateFormatHelper.getCurrentSetTimeZoneCalendar();
		return generateTimeStamp(cal);
	}

	/**
	 * Returns the timestamp threw the Cal object.
	 * 
	 * @param cal
	 *            Calendar
	 * @return String with "yyyy-mm-dd_hh-MM-ss"
	 */
	private static String generateTimeStamp(final Calendar cal) {

		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		int d = cal.get(Calendar.DAY_OF_MONTH);

		int h = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);

		// Calendar.MONTH is 0 for January, hence m + 1 to get 01 to 12; HOUR_OF_DAY runs from 0 to
		// 23.
		return String.format("%04d-%02d-%02d_%02d-%02d-%02d", y, m + 1, d, h,
				min, sec);

	}
	

	/**
	 * Returns the date string of local Time.
	 * 
	 * @return format "yyyy-mm-dd"
	 */
	public static String generateDateLocalTime() {
		Calendar cal = DateFormatHelper.getCurrentLocalTimeCalendar();
		return generateDate(cal);
	}

	/**
	 * The output format date string.
	 * 
	 * @return "yyyy-mm-dd"
	 */
	public static String generateDate() {
		Calendar cal = DateFormatHelper.getCurrentSetTimeZoneCalendar();
		return generateDate(cal);
	}

	/**
	 * Returns the date threw the Cal object.
	 * 
	 * @param cal
	 *            Calendar
	 * @return String with "yyyy-mm-dd"
	 */
	private static String generateDate(final Calendar cal) {
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		int d = cal.get(Calendar.DAY_OF_MONTH);
		// Month is zero-based here as well, hence m + 1.
		return String.format("%04d-%02d-%02d", y, m + 1, d);
	}
	
	/**
	 * Check if the file directory is valid
	 * 
	 * @param file filename file to check
	 * @param writeAccess unused
	 * @return true if the file directory is relay a directory or a file
	 */
	public static boolean isValid(final String file, final boolean writeAccess) {
		File f = new File(file);
		// A path that does not exist gives false; writeAccess has no effect on the result.
		if (!f.isFile() && !f.isDirectory()) {
			return false;
		}

		return true;
	}
	
	/**
	 * Get the path without the file name.
	 * 
	 * @param path
	 *            Must be a valid path
	 * @return String, null in case that the param path is not valid
	 */
	public static String getPathWithoutFileName(final String path) {
		String result = null;
		if (path == null) {
			return result;
		}

		// normalize all separators to '/'
		String clearmPath = path;
		clearmPath = clearmPath.replaceAll("\\\\", "/");
		// Collapses doubled separators left over from the backslash conversion, e.g. "a\\b"
		// becomes "a/b".
		clearmPath = clearmPath.replaceAll("//", "/");
		int separatorIndex = clearmPath.lastIndexOf("/");

		// An index of 0 means the only separator is a leading one, so "/file" is returned
		// unchanged, as is a path with no separator. Example: "C:\a\b.txt" gives "C:/a".
		if (separatorIndex > 0) {
			// now i know that there is a path before the last separator and the
			// file
			result = clearmPath.substring(0, separatorIndex);
		} else {
			result = clearmPath;
		}

		return result;
	}
	
	/**
	 * Gets the folder path where the installation resides.
	 * @return Installation path
	 */
	public static String getInstallPath() {

		File installationRoot = FileSystemUtils.guessInstallationRoot(FileHelper.class);

		return installationRoot.getAbsolutePath();
	}
	
	/**
	 * Cut the file name.
	 * 
	 * @param filename String file name to check 
	 * @param len len to cut
	 * @return the file name cut to at most len characters
	 */
	public static String cutFileName(final String filename, final int len) {
		if(filename == null) {
			return filename;
		}
		
		int l = filename.length();
		if( len < l){
			// A negative len is treated as 0 and yields "". Example: ("report.txt", 6) gives
			// "report".
			return filename.substring(0, Math.max(len, 0));
		}
		
		return filename;
	}
	
	/**
	 * Creates a file with the given name in the reports folder of the workspace.
	 * 
	 * @param name String to name the file
	 * @return Report file
	 * @throws IOException
	 */
	public static File prepareReportsFile(final String name) throws IOException {
		String outputFolder = ConfigurationFolderHelper.getInstance()
				.getWorkspaceFolder()
				+ "/reports";

		FileHelper.checkAndCreateFolder(outputFolder);

		// escape drops '/' and '\', so the file is always named directly under the reports folder.
		String fileName = outputFolder + "/" + FileHelper.escape(name);

		if (fileName.length() > MAX_FILE_NAME_LENGTH) {
			throw new RuntimeException("File name/path too long: '" + fileName
					+ "'");
		}

		File file = new File(fileName);
		// An existing report file is returned as is; its content is not cleared.
		if (!file.exists()) {
			file.createNewFile();
		}

		return file;
	}
	
	/**
	 * Validates file name.
	 * See {@link #isValidCharacterForFileName(char)} for details of valid chars.
	 * 
	 * @param fileName A file name.
	 * @return A description of the error, if the specified file name is invalid;
	 * Otherwise, <code>null</code>.
	 */
	public static String validateFileName(String fileName) {
		// A null name throws, whereas an empty name is reported as an error message.
		if (fileName == null) {
			throw new IllegalArgumentException("argument \"fileName\" must not be null.");
		}
		
		final int length = fileName.length();
		
		if (length == 0) {
			return "File name is empty.";
		}
		
		if (fileName.startsWith(".")) {
			return "File name must not begin with a period.";
		}
		
		if (fileName.endsWith(".")) {
			return "File name must not end with a period.";
		}
		
		if (fileName.startsWith(" ")) {
			return "File name must not begin with a space.";
		}
		
		if (fileName.endsWith(" ")) {
			return "File name must not end with a space.";
		}
		
		// The checks above take precedence over the character scan, so ". " reports the leading
		// period. The reported index is zero-based and points at the first invalid character only.
		for (int i = 0; i < length; i++) {
			final char c = fileName.charAt(i);
			
			if (!isValidCharacterForFileName(c)) {
				return String.format("Invalid character: \"%c\" at index: %d", c, i);
			}
		}
		
		return null;
	}
	
	/**
	 * Converts a given file name to valid file name by replacing invalid/reserved characters
	 * with '%' followed by two char hex number as needed.
	 * See {@link #isValidCharacterForFileName(char)} for details of valid chars.
	 * <p>e.g. "User:Test.jpg" will be converted to "User%3ATest.jpg"
	 * 
	 * @param fileName A file name to convert.
	 * @return A valid file name.
	 * @throws IllegalArgumentException if the specified argument is <code>null</code> or empty string.
	 */
	public static String convertFileName(String fileName) {
		if (fileName == null) {
			throw new IllegalArgumentException("argument \"fileName\" must not be null.");
		}
		
		final int length = fileName.length();
		
		if (length == 0) {
			throw new IllegalArgumentException("File name must not be empty.");
		}
		
		StringBuilder builder = new StringBuilder(length);
		
		for (int i = 0; i < length; i++) {
			boolean convert = false;
			final char c = fileName.charAt(i);
			
			if (!isValidCharacterForFileName(c)) {
				convert = true;
			}
			else if (((c == '.') || (c == ' '))
				&& ((i == 0) || (i == length - 1))) {
				convert = true;
			}
			
			if (convert) {
				builder.append('%');
				// Every character that gets converted is below 0x80, so the result is always
				// exactly two hex digits after '%'. Example: ':' (0x3A) becomes "%3A", and a tab
				// (0x09) becomes "%09" thanks to the padding.
				if (c < 0x10) {
					builder.append('0');
				}
				builder.append(Integer.toHexString(c).toUpperCase());
			}
			else {
				builder.append(c);
			}
		}
		
		return builder.toString();
	}
	
	/**
	 * Indicates if the specified character is valid for the file name.
	 * The following characters are invalid for a filename:
	 * <ul>
	 * <li>'&lt;'</li>
	 * <li>'&gt;'</li>
	 * <li>':'</li>
	 * <li>'"'</li>
	 * <li>'/'</li>
	 * <li>'\'</li>
	 * <li>'|'</li>
	 * <li>'?'</li>
	 * <li>'*'</li>
	 * </ul>
	 * The control characters '\000' to '\037' are also invalid.
	 * 
	 * @param c A character to validate.
	 * @return <code>true</code>, if the specified character is valid for a file name; Otherwise, <code>false</code>.
	 */
	public static boolean isValidCharacterForFileName(char c) {
		if (c < ' ') {	// >= 0x20
			return false;
		}
		
		for (final char invalidCharacter : new char[]{ '<', '>', ':', '"', '/', '\\', '|', '?', '*' }) {
			if (c == invalidCharacter) {		// Invalid characters
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Archives the specified file or directory and stores as the specified archive file.
	 * If the specified archive file is already exist, then the contents are overwritten.
	 * 
	 * @param fileOrDirectory File or directory.
	 * @param zipFile An archive file.
	 * @throws IOException if IOException occurs.
	 */
	public static void zip(final File fileOrDirectory, final File zipFile) throws IOException {
		if (fileOrDirectory == null) {
			throw new IllegalArgumentException("file or directory must not be null.");
		}
		
		if (zipFile == null) {
			throw new IllegalArgumentException("archive file must not be null.");
		}
		
		// Makes sure the parent folders exist. Opening the FileOutputStream below truncates an
		// existing archive, so its old content is replaced.
		if (!zipFile.isFile()) {
			zipFile.getParentFile().mkdirs();
			zipFile.createNewFile();
		}
		
		OutputStream out = null;
		
		try {
			out = new FileOutputStream(zipFile);
		
			zip(fileOrDirectory, out);
		}
		finally {
			// out has usually been closed already by the ZipOutputStream above; closing a
			// FileOutputStream a second time has no effect.
			if (out != null) {
				try {
					out.close();
				}
				catch (IOException ignore) {	}
			}
		}
	}
    
	/**
	 * Archives the specified file or directory and writes to the specified output stream.
	 * 
	 * @param fileOrDirectory File or directory.
	 * @param out An output stream.
	 * @throws IOException if IOException occurs.
	 */
	public static void zip(final File fileOrDirectory, final OutputStream out) throws IOException {
		if (fileOrDirectory == null) {
			throw new IllegalArgumentException("file or directory must not be null.");
		}
				
		if (out == null) {
			throw new IllegalArgumentException("output stream must not be null.");
		}
		
		File location;

	    // For a directory, entries are relative to the directory itself, so its own name is not
	    // part of any entry. For a single file, the parent is used, so the entry is just the file
	    // name.
	    if (fileOrDirectory.isDirectory()) {
	    	location = fileOrDirectory;
	    }
	    else if (fileOrDirectory.isFile()) {
	    	location = fileOrDirectory.getParentFile();
	    }
	    else {
	    	throw new FileNotFoundException(String.format("file \"%s\" does not exist.", fileOrDirectory));
	    }
		 
	    ZipOutputStream zipOutputStream = null;
	    
	    try {
	    	zipOutputStream = new ZipOutputStream(out);
	    	
	    	zip(location, fileOrDirectory, zipOutputStream);
	    }
	    finally {
			// Closing the ZipOutputStream writes the archive's central directory and also closes
			// the caller's stream passed in as out.
			if (zipOutputStream != null) {
				try {
					zipOutputStream.close();
				}
				catch (IOException ignore) {	}
			}
	    }
	}
	
	/**
	 * Only regular files produce entries, so directories appear in the archive only through the
	 * paths of the files below them, and an empty directory leaves no trace.
	 */
	private static void zip(final File location, final File fileOrDirectory, final ZipOutputStream out) throws IOException {
		if (fileOrDirectory.isDirectory()) {
			File[] files = fileOrDirectory.listFiles();
			
			for (final File file : files) {
				zip(location, file, out);
			}
		}
		else if (fileOrDirectory.isFile()) {
			// Entry names are paths relative to location; the +1 skips the separator after it.
			// Example: location /w/out and file /w/out/sub/a.txt give the entry name sub/a.txt.
			String path = fileOrDirectory.getAbsolutePath().substring(location.getAbsolutePath().length() + 1);
			path = path.replace(File.separatorChar, '/');
			
			ZipEntry entry = new ZipEntry(path);
			
			out.putNextEntry(entry);
			
			FileInputStream in = null;
			
			try {
				in = new FileInputStream(fileOrDirectory);
	
				byte[] buffer = new byte[1024];
				int length;
	
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
			}
			finally {
				if (in != null) {
					try {
						in.close();
					}
					catch (IOException ignore) {	}
				}	
			}
		}
	}
	
	/**
	 * Decompresses the specified archive file and stores as the specified directory.
	 * If the specified directory is already exist, then the contents are overwritten.
	 * 
	 * @param zipFile A zip archive file.
	 * @param directory A directory.
	 * @throws IOException if IOException occurs.
	 */
	public static void unzip(final File zipFile, final File directory) throws IOException {
		if (zipFile == null) {
			throw new IllegalArgumentException("archive file must not be null.");
		}
		
		if (directory == null) {
			throw new IllegalArgumentException("directory must not be null.");
		}
		
		InputStream in = null;
		
		try {
			in = new FileInputStream(zipFile);
			
			unzip(in, directory);
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException ignore) {	}
			}
		}
	}
	
	/**
	 * Decompresses the input stream of archive and stores as the specified directory.
	 * If the specified directory is already exist, then the contents are overwritten.
	 * 
	 * @param in An input stream of archive.
	 * @param directory A directory.
	 * @throws IOException if IOException occurs.
	 */
	public static void unzip(final InputStream in, final File directory) throws IOException {
		if (in == null) {
			throw new IllegalArgumentException("input stream must not be null.");
		}
		
		if (directory == null) {
			throw new IllegalArgumentException("directory must not be null.");
		}
		
		ZipInputStream zipInputStream = null;
		
		try {
			zipInputStream = new ZipInputStream(in);
			
			ZipEntry entry;
			
			while ((entry = zipInputStream.getNextEntry()) != null) {					
				unzip(directory, zipInputStream, entry);
			}
		}
		finally {
			if (zipInputStream != null) {
				try {
					zipInputStream.close();
				}
				catch (IOException ignore) {	}
			}
		}
	}
	
	/**
	 * Handles one archive entry per call. The shared ZipInputStream is left open so the caller can
	 * move on to the next entry.
	 */
	private static void unzip(final File location, final ZipInputStream inputStream, final ZipEntry entry) throws IOException {
		String fileName = entry.getName();
		File file = new File(location, fileName);

		// reject entries that would be extracted outside of the target directory
		if (!contains(location, file)) {
			throw new IOException("Zip entry is outside of the target directory: " + fileName);
		}
					
		if (entry.isDirectory()) {
			file.mkdirs();
		}
		else {
			File parentFile = file.getParentFile();
	
			// Archives may list a file before its directory entry, or omit the directory entry
			// entirely, so the parent folders are created here on demand.
			if (!parentFile.isDirectory()) {
				parentFile.mkdirs();
			}
			
			if (!file.isFile()) {
				file.createNewFile();
			}
			
			OutputStream outputStream = null;
			
			try {			 
				// FileOutputStream truncates an existing file, so an entry whose name is already
				// present on disk replaces that file's content. When the same name occurs twice in
				// the archive, the later entry wins.
				outputStream = new FileOutputStream(file);
				
				byte[] buffer = new byte[1024];
				
				int length;
				
				// ZipInputStream.read returns -1 at the end of the current entry, not at the end
				// of the archive, so this loop copies exactly one entry's bytes.
				while ((length = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, length);
				}
			}
			finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					}
					catch (IOException ignore) {	}
				}
			}
		}
	}
		
	/**
	 * Reads the specified input stream and writes the contents to the specified file.
	 * 
	 * @param is An input stream.
	 * @param outputFile A file to store the contents.
	 * @throws IOException if IOException occurs.
	 */
	public static void copyToFile(InputStream is, File outputFile) throws IOException {
		InputStreamReader reader = null;
		OutputStreamWriter writer = null;
		
		try {
			reader = new InputStreamReader(is, "ISO-8859-1");	// ISO-8859-1 maps each byte to one char, so bytes pass through unchanged
			
			// The writer uses the same one-byte-per-char charset as the reader, so every char maps
			// back to the byte it came from and the output file is a byte-for-byte copy.
			writer = new OutputStreamWriter(new FileOutputStream(outputFile), "ISO-8859-1");
			
			int c;
			
			while ((c = reader.read()) != -1) {
				writer.write(c);
			}
		}
		finally {
			// This also closes the caller's stream is.
			if (reader != null) {
				reader.close();
			}
			if (writer != null) {
				writer.close();
			}
		}
	}
	
	/**
	 * Indicates whether the two specified files are equal or not.
	 * 
	 * @param file1 A file to compare.
	 * @param file2 A file to compare.
	 * @return <code>true</code>, if both files are equal; Otherwise, <code>false</code>.
	 */
	public static boolean equals(File file1, File file2) {
		// Two nulls count as equal; a single null never equals a file.
		if (file1 == null) {
			if (file2 == null) {
				return true;
			}
			
			return false;
		}
		else if (file2 == null) {
			return false;
		}
		
		try {
			// Canonical forms let two different spellings of the same path compare equal. An
			// IOException is rethrown unchecked.
			return file1.getCanonicalFile().equals(file2.getCanonicalFile());
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Indicates whether the two specified paths of file are equal or not.
	 * 
	 * @param path1 A path to compare.
	 * @param path2 A path to compare.
	 * @return <code>true</code>, if both paths are equal; Otherwise, <code>false</code>.
	 */
	public static boolean equals(String path1, String path2) {
		File file1 = (path1 == null) ? null : new File(path1);
		File file2 = (path2 == null) ? null : new File(path2);
		
		return equals(file1, file2);
	}
	
	/**
	 * Indicates whether the specified directory is parent of the specified file or not.
	 * 
	 * @param directory A directory to compare.
	 * @param file A file to compare.
	 * @return <code>true</code>, if the specified directory is parent of the specified file; Otherwise, <code>false</code>.
	 */
	public static boolean isParent(File directory, File file) {
		if ((directory == null) || (file == null)) {
			return false;
		}
		
		try {
			// Only the immediate parent counts. Relative paths are resolved against the working
			// directory through the canonical form.
			return directory.getCanonicalFile().equals(file.getParentFile().getCanonicalFile());
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Indicates whether the specified directory is parent of the specified file or not.
	 * 
	 * @param directoryPath A path of directory.
	 * @param filePath A path of file.
	 * @return <code>true</code>, if the specified directory is parent of the specified file; Otherwise, <code>false</code>.
	 */
	public static boolean isParent(String directoryPath, String filePath) {
		File directory = (directoryPath == null) ? null : new File(directoryPath);
		File file = (filePath == null) ? null : new File(filePath);
		
		return isParent(directory, file);
	}
	
	/**
	 * Indicates whether the specified directory contains the specified file or not.
	 * <p>
	 * For example, the directory contains a file if the specified directory is parent of the specified file,
	 * or the parent's directory is contains.
	 * 
	 * @param directory A directory to compare.
	 * @param file A file to compare.
	 * @return <code>true</code>, if the specified directory is contains the specified file; Otherwise, <code>false</code>.
	 */
	public static boolean contains(File directory, File file) {
		if ((directory == null) || (file == null)) {
			return false;
		}
		
		try {
			// Both sides are canonical, so "." and ".." segments and symbolic links are resolved
			// before comparing; /a/x/../b is treated as /a/b.
			File parent = directory.getCanonicalFile();
			File folder = file.getCanonicalFile().getParentFile();
			
			// The walk starts at the file's parent, so a directory does not contain itself.
			// Example: /a contains /a/b/c.txt (parents /a/b, then /a), but contains(/a, /a) is
			// false.
			while (folder != null) {
				if (folder.equals(parent)) {
					return true;
				}
		
				folder = folder.getParentFile();
			}
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
		 	
		return false;
	}
	
	/**
	 * Indicates whether the specified directory contains the specified file or not.
	 * <p>
	 * For example, the directory contains a file if the specified directory is parent of the specified file,
	 * or the parent's directory is contains.
	 * 
	 * @param directoryPath A path of directory.
	 * @param filePath A path of file.
	 * @return <code>true</code>, if the specified directory is contains the specified file; Otherwise, <code>false</code>.
	 */
	public static boolean contains(String directoryPath, String filePath) {
		File directory = (directoryPath == null) ? null : new File(directoryPath);
		File file = (filePath == null) ? null : new File(filePath);
		
		return contains(directory, file);
	}
	
	/**
	 * Gets a canonical file for the specified file.
	 * <p>
	 * A canonical file is a normalized file that does not have "." and ".." and symbolic links.
	 * 
	 * @param file A file.
	 * @return A canonical file.
	 */
	public static File normalize(File file) {
		try {
			// IOException is rethrown unchecked, so callers need no try block.
			return file.getCanonicalFile();
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Gets a canonical path of file.
	 * <p>
	 * A canonical file is a normalized file that does not have "." and ".." and symbolic links.
	 * 
	 * @param path A path of file.
	 * @return A canonical path of file.
	 */
	public static String normalize(String path) {
		try {
			return new File(path).getCanonicalPath();
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	

}
