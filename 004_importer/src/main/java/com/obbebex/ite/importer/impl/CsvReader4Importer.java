/*
 * Adapts the shared CSV reader for imports: headers come from the first record and are normalised,
 * and out-of-range columns read as null.
 */
package com.obbebex.ite.importer.impl;

import com.obbebex.ite.common.util.CsvReader;

import java.io.IOException;
import java.io.Reader;

public class CsvReader4Importer extends CsvReader {

  public CsvReader4Importer(Reader pInputStream, char pDelimeter) {
    super(pInputStream, pDelimeter);
  }
  
  @Override
  public boolean readHeaders() throws IOException{
    boolean result = readRecord();
    headersHolder.Length = columnsCount;
    headersHolder.Headers = new String[columnsCount];
    for (int i = 0; i < headersHolder.Length; i++) {
      String columnValue = get(i); 
      // normalize header names: lower case, without underscores
      columnValue = columnValue.toLowerCase().replace("_", "") ;
      headersHolder.Headers[i] = columnValue;

      headersHolder.IndexByName.put(columnValue, i);
    }
    if (result) {
      // remove added by readRecord() record-count
      currentRecord--;
    }
    // With the column count reset, get returns null for every index until the next record is read.
    columnsCount = 0;
    return result;
  }
  
  @Override
  public String get(int index) throws IOException {
    super.checkClosed();
    // An index outside the current record's columns yields null rather than an error, e.g. get(5)
    // on a three-column row.
    if ((index > -1) && (index < columnsCount)) {
      return values[index];
    } else {
      return null;
    }
  }
}
