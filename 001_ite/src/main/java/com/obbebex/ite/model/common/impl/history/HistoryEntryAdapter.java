/*
 * Read-only history entry: date, message and user are read straight from the wrapped transferable
 * on each call, and the involved element references are held beside it.
 */
package com.obbebex.ite.model.common.impl.history;

import com.obbebex.ite.history.server.api.HistoryTransferable;
import com.obbebex.ite.model.common.api.history.ElementReference;
import com.obbebex.ite.model.common.api.history.HistoryEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryEntryAdapter implements HistoryEntry {

  
  private final HistoryTransferable transferable;
  private List<? extends ElementReference> elementReferences = null;

  public HistoryEntryAdapter(HistoryTransferable transferable, List<? extends ElementReference> elementReferences) {
    super();
    this.transferable = transferable;

    // A null reference list becomes an empty one, so getInvolvedElements never returns null.
    if (elementReferences == null) {
      elementReferences = new ArrayList<ElementReference>();
    }
    this.elementReferences = elementReferences;
  }

  @Override
  public long getDate() {
    return transferable.getDate();
  }

  @Override
  public List<ElementReference> getInvolvedElements() {
    // Callers get a read-only view over the stored list; changes made through the list passed to
    // the constructor still show through it.
    return Collections.unmodifiableList(elementReferences);
  }

  @Override
  public String getMessage() {
    return transferable.getMessage();
  }

  @Override
  public String getUser() {
    return transferable.getUser();
  }

}
