package com.obbebex.ite.importer.impl;

import com.obbebex.ite.common.util.CsvReader;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.importer.api.ImportService;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.common.api.versioning.Version;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Base for delimited-text handlers. A file counts as supported only if, for one of the tried
 * delimiters, its first row is a valid header for getColumnHeaders(). Detecting the delimiter and
 * checking the format are therefore the same step.
 */
public abstract class AbstractFileHandlerTsv<T extends Version> implements FileHandler<T> {
  /**
   * Column names must be given lower case and without underscores. Headers read from the file are
   * normalized that way before they are compared, so a definition such as "Req_ID" would never
   * match.
   */
  public static final class HeaderDefinition{
    private String columnName;
    private boolean optional;
    
    /**
     * A column defined this way is required.
     */
    public HeaderDefinition(String columnName){      
      this(columnName, false);
    }    
    
    public HeaderDefinition(String columnName, boolean optional){      
      this.columnName = columnName;
      this.optional = optional;
    }
    
    public String getColumnName() {
      return columnName;
    }
    public boolean isOptional() {
      return optional;
    }
  }
    protected static final List<String> DOCUMENT_FILE_EXTENSIONS = Arrays.asList("tsv", "csv", "txt");
    protected static final String NEW_LINE = "\n";

    protected static final Logger logger = LogHelper.getLogger();
    protected ServiceLookup serviceLookup;

    public AbstractFileHandlerTsv(ServiceLookup serviceLookup) {
        this.serviceLookup = serviceLookup;
    }
    
    /**
     * Every file column must be a defined header, and every required header must appear. Repeated
     * columns pass. Pass noErrors as true while probing delimiters, where failures are expected,
     * so that they are not logged as errors.
     */
    protected void checkHeader(String[] headers, List<HeaderDefinition> headerDefinition, boolean noErrors) throws IOException {

      // Set all valid headers
      Set<String> allHeaders = new HashSet<String>();
      // Set of non optional headers
     Set<String> requiredHeaders = new HashSet<String>();
      for(HeaderDefinition header : headerDefinition){
        allHeaders.add(header.getColumnName());
        if(header.isOptional() == false){
          requiredHeaders.add(header.getColumnName());
        }
      }
        
      // An empty header row is rejected without logging, whatever noErrors says.
      if (headers.length == 0) {
        //Exception
        IOException exception = new IOException("Header Missing");
        throw exception;
      }
      String header;
      // With the wrong delimiter a row like "id;text" stays one column. That column is then
      // unknown, which is how a wrong delimiter gets rejected.
      for (int i = 0; i < headers.length; i++) {
        // clean up headers
        header = headers[i].trim().toLowerCase().replace("_", "");
        
        if (allHeaders.contains(header) == false) {
          IOException exception = new IOException("Unexpected header column: " + header); 
          if(noErrors == false){
            logger.error(null, exception);
          }
          // Stops at the first unknown column, so missing required columns are not reported in
          // that case.
          throw exception;
        }
        requiredHeaders.remove(header);
      }
      if(!requiredHeaders.isEmpty()){
        // Only one missing column is named, picked by HashSet iteration order.
        IOException exception = new IOException("Missing required header column: " + requiredHeaders.iterator().next());
        if(noErrors == false){
          logger.error(null, exception);
        }
        throw exception;
      }
    }
    /**
     * Returns a reader positioned at the header row, or null when no delimiter gives a valid
     * header. The caller owns the returned reader and must close it. Extensions other than tsv,
     * txt or csv are rejected with an IllegalArgumentException.
     */
    protected CsvReader getNewReaderObjekt(File file) throws IOException{
        BufferedInputStream fileBufferInputStream = new BufferedInputStream(
                 new FileInputStream(file));
         // If these three bytes are the UTF-8 BOM, the stream is left after them so the BOM is not
         // decoded into the first header name. Otherwise the file is reopened and read from byte
         // 0.
         int a = fileBufferInputStream.read();
         int b = fileBufferInputStream.read();
         int c = fileBufferInputStream.read();
 
         // check for BOM
         if (!(a == 0xEF && b == 0xBB && c == 0xBF)) {
             // no BOM
             // we've read the beginning of the stream, and want to decode file
             // from start of file
             fileBufferInputStream.close();
             fileBufferInputStream = new BufferedInputStream(new FileInputStream(
                     file));
         }
         // tsv and txt files try tab, then space. csv files try comma, then semicolon.
         if (file.getName().toLowerCase().endsWith(".tsv")||file.getName().toLowerCase().endsWith(".txt")) {
           try {
             char delimiter = getTsvFileDelimiter(file);

             // Character.MAX_VALUE is the marker for no delimiter matched.
             if (delimiter == Character.MAX_VALUE) {
               fileBufferInputStream.close();
               return null;
             }
             Reader fileReader = new InputStreamReader(fileBufferInputStream, "UTF-8");
             CsvReader4Importer csvReader = new CsvReader4Importer(fileReader, delimiter);

             return csvReader;
           } catch (IOException e) {
             fileBufferInputStream.close();
             return null;
           }
       }else if (file.getName().toLowerCase().endsWith(".csv")) {
         try {
           char delimiter = getCsvFileDelimiter(file);

           if (delimiter == Character.MAX_VALUE) {
             fileBufferInputStream.close();
             return null;
           }
           Reader fileReader = new InputStreamReader(fileBufferInputStream, "UTF-8");
           CsvReader4Importer csvReader = new CsvReader4Importer(fileReader, delimiter);

           return csvReader;
         } catch (IOException e) {
           fileBufferInputStream.close();
           return null;
         }
       } else {
         throw new IllegalArgumentException("Invalid file name: " + file.getName());
       }
    }
    /**
     * 
     * @param pFile
     * @return the delimiter of the csv file.
     * @throws IOException when the csv file is invalid.
     */
    protected char getCsvFileDelimiter(File pFile) throws IOException{
      // try first with "," ...
     CsvReader4Importer csvReader = null;        
     // Each attempt opens a fresh reader, because readHeaders consumes the first row. Comma is
     // tried first, so a header valid with both delimiters is read with comma.
     try {
        csvReader = new CsvReader4Importer(getFileReader(pFile), ',');
        csvReader.readHeaders();
        checkHeader(csvReader.getHeaders(), getColumnHeaders(), true);
        
        // TODO: do this in a finally-block
        csvReader.close();
        return ',';
      } catch (IOException ex) {
         csvReader.close();
        // if not, try ";" ...
        try {
          csvReader = new CsvReader4Importer(getFileReader(pFile), ';');
          csvReader.readHeaders();
          checkHeader(csvReader.getHeaders(), getColumnHeaders(), true);
          // TODO: do this in a finally-block
          csvReader.close();
          return ';';
        } catch (IOException iex) {
          // if not, this csv file is invalid
          csvReader.close();
          // The cause from either attempt is dropped, and the message is always the same.
          throw new IOException("file not supported");
        }}
 
    }
    /**
     * 
     * @param pFile
     * @return Character.MAX_VALUE means, th tsv file is invalid.
     * @throws IOException
     */
    protected char getTsvFileDelimiter(File pFile) throws IOException {
        // try first with tab ...
        CsvReader4Importer csvReader = null;        

        // Tab is tried before space. Unlike the csv variant, failure returns Character.MAX_VALUE
        // instead of throwing.
        try {
          csvReader = new CsvReader4Importer(getFileReader(pFile), '\t');
            csvReader.readHeaders();
            checkHeader(csvReader.getHeaders(), getColumnHeaders(), true);
            
            // TODO: do this in a finally-block
            csvReader.close();
            return '\t';
        } catch (IOException ex2) {
          csvReader.close();
            // if not, try space ...
            try {
              csvReader = new CsvReader4Importer(getFileReader(pFile), ' ');
                csvReader.readHeaders();
              checkHeader(csvReader.getHeaders(), getColumnHeaders(), true);
                // TODO: do this in a finally-block
                csvReader.close();
                return ' ';
            } catch (IOException ex) {
               // if not, this tsv file is invalid
               csvReader.close();
               return Character.MAX_VALUE;
            }       
      }
    }
    /**
     * Opens a UTF-8 reader that skips a leading BOM, in the same way as getNewReaderObjekt. The
     * caller must close it.
     */
    private Reader getFileReader(File file) throws IOException{
      BufferedInputStream fileBufferInputStream = new BufferedInputStream(
          new FileInputStream(file));
      int a = fileBufferInputStream.read();
      int b = fileBufferInputStream.read();
      int c = fileBufferInputStream.read();

      // check for BOM
      if (!(a == 0xEF && b == 0xBB && c == 0xBF)) {
         // no BOM
         // we've read the beginning of the stream, and want to decode file
         // from start of file
         fileBufferInputStream.close();
         fileBufferInputStream = new BufferedInputStream(new FileInputStream(
                  file));
      }   
      Reader fileReader = new InputStreamReader(fileBufferInputStream, "UTF-8");
      return fileReader;
    }
    /**
     * The definitions returned here must follow the normalized form described on HeaderDefinition.
     */
    protected abstract List<HeaderDefinition> getColumnHeaders();

    @Override
    public boolean isFileSupported(File file) {
        // Only regular files with a tsv, csv or txt extension, in any letter case, are probed.
        // Each probe opens and reads the file.
        if (file.isFile() && (file.getName().toLowerCase().endsWith(".tsv") || file.getName().toLowerCase().endsWith(".csv")|| file.getName().toLowerCase().endsWith(".txt"))) {
        // check if file contains correct header
            try {
              CsvReader fileCsvReader = getNewReaderObjekt(file);
              if(fileCsvReader==null){
                return false;
              }
              // The reader is built only to prove that the header matches, so it is closed right
              // away.
              fileCsvReader.close();
                return true;
            } catch (Exception e) {
              // Any exception counts as unsupported and is logged at info level only.
              logger.info("File not supported by "+getClass().getName(), e);
                return false;
            }
        }
        return false;
    }

    @Override
    public List<String> getSupportedFileEndings() {
        // A new list is returned on each call, so callers may change it without affecting
        // DOCUMENT_FILE_EXTENSIONS.
        List<String> fileExtensions = new LinkedList<String>();
        for (String fileExtension : DOCUMENT_FILE_EXTENSIONS) {
            fileExtensions.add(fileExtension);
        }
        return fileExtensions;
    }

    @Override
    public abstract List<String> getSupportedFileNames();

    @Override
    public abstract String getElementName(File file, ImportHandler<T> importHandler,
        MessageSupport messageHandler);

    @Override
    public abstract ImportService.ImportFileType getFileType(File file);

    @Override
    public abstract Set<String> getDependentDocumentNames(File file) throws IOException;

    /**
     * Determines the prefix to use for the name of a given file. It removes the
     * suffix of the file, but is not able to remove multiple suffixes like ".txt.gz".
     *
     * @param file
     *            The file as base for the name to generate.
     * @return The prefix of the file, without any suffixes.
     * @throws NullPointerException when file is <code>null</code>.
     */
    protected String getFileNamePrefix(File file) {
      // Only the last suffix is removed: "report.v2.tsv" gives "report.v2". A name without a dot
      // is returned unchanged.
      if(file == null) {
        throw new NullPointerException("file");
      }
      String fileName = file.getName();
      int index = fileName.lastIndexOf("."); // NON-NLS-1
      if (index != -1) {
        fileName = fileName.substring(0, index);
      }
      return fileName;
    }


}
